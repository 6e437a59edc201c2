/*
 * Drives image generation for one chat session. A request draft is saved per account and session.
 * Sending it calls `image.interpret` to get a brief. The brief may open a quiz, plan a
 * multi-picture series through `imageGenerator`, or lead to `image.start`. After that,
 * `image.wait` polling follows the job until its artifacts are downloaded into the state.
 * Everything the screen observes lives in `mutableState`, exposed read-only as `state`; each step
 * reads it and publishes changes with `update` and `copy`. Most work runs on `scope`, polling on
 * `appScope`. Each network step first calls `clearPending`, which throws `CancellationException`
 * once `onDestroy` has set `closed`, so no new request starts after the controller is closed.
 */
package com.bravitro.engine.client.screens

import androidx.compose.ui.unit.IntSize
import co.touchlab.kermit.Logger
import com.arkivanov.essenty.instancekeeper.InstanceKeeper
import com.bravitro.engine.api.common.ApiContract
import com.bravitro.engine.api.error.ErrorCode
import com.bravitro.engine.api.image.ImageBrief
import com.bravitro.engine.api.image.ImageGenerationJob
import com.bravitro.engine.api.image.ImageGenerationRequest
import com.bravitro.engine.api.image.ImageGenerationStatus
import com.bravitro.engine.api.image.ImageQuality
import com.bravitro.engine.api.image.ImageSizing
import com.bravitro.engine.api.image.PictureReferenceRole
import com.bravitro.engine.api.image.PictureRole
import com.bravitro.engine.api.image.ImageNotice
import com.bravitro.engine.api.json.EngineJson
import com.bravitro.engine.api.media.MediaArtifact
import com.bravitro.engine.api.media.MediaGenerationState
import com.bravitro.engine.api.quiz.QuizQuestionDto
import com.bravitro.engine.api.sse.SessionEventType
import com.bravitro.engine.api.workflow.WorkflowModifiers
import com.bravitro.engine.client.findCountryCode
import com.bravitro.engine.client.StorageKeys
import com.bravitro.engine.client.common.errors.ErrorMapper
import com.bravitro.engine.client.screens.state.statusLabel
import com.bravitro.engine.client.mirror.MirrorClient
import com.bravitro.engine.client.mirror.MirrorClient2
import com.bravitro.engine.client.net.AccountStateStore
import com.bravitro.engine.client.net.ApiException
import com.bravitro.engine.client.net.ApiGuardException
import com.bravitro.engine.client.net.ClientJsonRpcRequest
import com.bravitro.engine.client.net.ClientJsonRpcResponse
import com.bravitro.engine.client.net.ResultDecoder
import com.bravitro.engine.client.net.RpcErrorDetail
import com.bravitro.engine.client.net.ServerStatusContext
import com.bravitro.engine.client.net.buildServerStatusSnapshot
import com.bravitro.engine.client.net.connectionFlow
import com.bravitro.engine.client.net.detail
import com.bravitro.engine.client.platform.useMock
import com.bravitro.engine.client.net.checkResponse
import com.bravitro.engine.client.net.describeError
import com.bravitro.engine.client.net.dispatchWithRetry
import com.bravitro.engine.client.net.handleRpcDetail
import com.bravitro.engine.client.net.parsePictureRefusal
import com.bravitro.engine.client.net.reportRefusal
import com.bravitro.engine.client.notice2.Alert
import com.bravitro.engine.client.notice2.MediaGenerationRecord
import com.bravitro.engine.client.notice2.NoticeLevel
import com.bravitro.engine.client.platform.ShareTarget
import com.bravitro.engine.client.platform.PlatformTransport
import com.bravitro.engine.client.platform.defaultDispatcher
import com.bravitro.engine.client.platform.io
import com.bravitro.engine.client.privacy.AiPermissionDeclinedException
import com.bravitro.engine.client.privacy.PictureSettings
import com.bravitro.engine.client.screens.requests.ImageRequestFactory
import com.bravitro.engine.client.screens.state.StoreNotOpenException
import com.bravitro.engine.client.strings.StringResolver
import com.bravitro.engine.client.strings.UiString
import com.bravitro.engine.client.notice2.UserNotice
import com.russhwolf.settings.Settings
import io.ktor.client.call.body
import io.ktor.client.statement.bodyAsText
import java.io.File
import kotlin.coroutines.cancellation.CancellationException
import kotlin.random.Random
import kotlin.uuid.ExperimentalUuidApi
import kotlin.uuid.Uuid
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.decodeFromJsonElement
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.put

/**
 * Kept by Essenty's InstanceKeeper, which calls `onDestroy` when the keeper is destroyed. The
 * callbacks connect it to the composer. `onSelectImage` takes text and references back.
 * `onAddNoteChar` receives reference paths once a job is admitted, and picture paths from
 * `deliverIfChanged`. `onSessionChanged` receives the pending draft text. `onCancel` runs when a
 * download reports `pulled`. `onPredictedJobCreated` gets finished jobs of operations other than
 * the polled one.
 */
class ImageGenerationController(
    private val rpcClient: AccountStateStore,
    internal val sessionId: String,
    internal val mirror: MirrorClient,
    private val loadView: suspend () -> String,
    private val loadProjectId: suspend () -> String,
    private val onSessionChanged: (String) -> Unit,
    private val onCancel: () -> Unit,
    internal val resources: StringResolver,
    private val settings: Settings,
    private val onSelectImage: (String, List<String>) -> Unit,
    private val onAddNoteChar: (List<String>) -> Unit,
    private val generationRecord: MediaGenerationRecord,
    private val idleNudgeTextPrefix: String,
    private val onPredictedJobCreated: (ImageGenerationJob) -> Unit,
) : InstanceKeeper.Instance {
    // The account store, under the name the rest of this class reads it by.
    private val client: AccountStateStore = rpcClient
    /**
     * Fifteen seconds, used as the auto-dismiss time of every notice this controller enqueues,
     * through both `logEvent` and `showInfo`.
     */
    private val timeoutMillis = REQUEST_TIMEOUT_MILLIS
    /**
     * The SupervisorJob keeps one failed child from cancelling its siblings, so a failed poll or
     * download does not stop a running submit. Children start on the main dispatcher and switch to
     * `io` only to read response bodies.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)
    /**
     * Read once at construction. `null` disables the draft store and the draft restore in `init`.
     * `requireSignedIn`, `shouldSkipExport` and `isAccountCurrent` compare the live account
     * against this captured value.
     */
    internal val accountId = client.currentAccountId()
    /**
     * `ignoreUnknownKeys` lets a draft that holds extra fields still decode. `encodeDefaults`
     * writes every field of the request, so `start` sends a complete parameter object and a saved
     * draft holds all fields.
     */
    private val json = Json { ignoreUnknownKeys = true; encodeDefaults = true }
    /**
     * The key combines account and session, so drafts of different accounts or chats never share
     * storage. Without an account the store is null, and every `draftStore?.` call is skipped.
     */
    private val draftStore: DraftStore? = accountId?.let { keyAccountId ->
        val draftKey = StorageKeys.imageDraftKey(keyAccountId, sessionId)
        DraftStore(client.settings, draftKey)
    }
    /**
     * Starts from the default request of `buildRequest`. `applyStatus` compares the current
     * request with a fresh default to tell whether the user has changed anything yet.
     */
    private val mutableState = MutableStateFlow(
        ImageGenerationState(request = buildRequest()),
    )
    val state = mutableState.asStateFlow()
    private var activeJob: Job? = null
    private val active = MutableStateFlow(true)
    private var lastMessage: String? = null
    private var currentPrompt: String? = null
    /**
     * Remembered from `startGeneration`. `onJobUpdate` passes it back when the rejected entry
     * shown now is sent again; `refreshJob` resets it to true before reinterpreting.
     */
    private var keepReferences = true
    /**
     * Roles for the accepted references only: `startGeneration` drops keys that did not survive
     * the reference filter. They are sent as `roles` to `image.interpret` and fill a rejected
     * entry's roles when the request carries none.
     */
    private var pictureRoles: Map<String, PictureRole> = emptyMap()
    /**
     * The artifact list last downloaded and published. `applyStatus` downloads again only when a
     * status brings a different non-empty list, and empties this for a new operation.
     */
    private var artifacts: List<MediaArtifact> = emptyList()
    private var resultReady = false
    /**
     * Wait counter. Each `waitForImage` call increments it and keeps the value as its token, so
     * only the newest wait applies its status.
     */
    private var lastUpdated = 0L

    /**
     * The three lambdas serve a page cache. `readLocal` reads the first local file of the given
     * paths. `awaitLookup` joins a pending job that belongs to the asked operation or to no
     * particular one. `load` asks the server for one operation and returns its first artifact as a
     * `MediaFile`, or null while none is ready.
     */
    internal val imagePipeline = PageCache(
        scope = scope,
        readLocal = { paths ->
            clearPending()
            fetchFirstAudio(paths, loadView, loadProjectId)
                .also { clearPending() }
        },
        awaitLookup = { operationId ->
            // Wait for the running job only when it belongs to this operation or to none in particular.
            pendingJob
                ?.takeIf { job ->
                    job.isActive && (pendingOperationId == null || pendingOperationId == operationId)
                }
                ?.join()
        },
        load = poll@{ operationId ->
            clearPending()
            val method = "image.wait"
            val request = ClientJsonRpcRequest(
                method = method,
                params = operationParams(operationId),
                id = "rpc-" + Random.nextLong(0L, Long.MAX_VALUE),
            )
            // Each RPC in this class goes through the same sequence: dispatch, hand the boot
            // header to the account store, check the response, parse the body, then turn a
            // JSON-RPC error into an `ApiException`.
            val httpResponse = dispatchWithRetry(client, method, request, true)
            client.setBootId(httpResponse.headers["X-Sharpshooter-Boot"])
            checkResponse(httpResponse, client, method)
            val body = withContext(io) {
                EngineJson.json.parseToJsonElement(httpResponse.bodyAsText())
            }
            val response = EngineJson.json.decodeFromJsonElement(ClientJsonRpcResponse.serializer(), body)
            // An unauthorized code first tells the account store that the session changed; the
            // exception is still built and thrown afterwards.
            response.error?.let { error ->
                if (ErrorCode.findByCodeOrRpcCode(error.errorCode, error.code) == ErrorCode.ERR_UNAUTHORIZED) {
                    client.onSessionChanged()
                }
                val code = ErrorCode.findByCodeOrRpcCode(error.errorCode, error.code)
                // The decoded error gives only code and message, so `error.data` is read from the
                // raw body. `describeError` and later `parsePictureRefusal` can then see the
                // server's extra details.
                val data = ((body as? JsonObject)?.get("error") as? JsonObject)?.get("data")
                val exception = ApiException(
                    errorCode = code,
                    httpStatus = null,
                    rpcCode = error.code,
                    message = describeError(code, error.message, null, method, data),
                    serverMessage = error.message,
                    data = data,
                )
                reportRefusal(exception, client)
                throw exception
            }
            val status = withContext(io) {
                EngineJson.json.decodeFromJsonElement(
                    ImageGenerationStatus.serializer(),
                    requireNotNull(response.result),
                )
            }
            // A status without a job means nothing exists to load yet. Null tells the cache there
            // is no file, without raising an error.
            val job = status.job ?: return@poll null
            // Only a finished job for this operation that produced artifacts is downloaded.
            val finished = job.takeIf {
                // For example, a job for another operation, or one still QUEUED or running, yields
                // null. So does a finished job with an empty artifact list.
                it.operationId == operationId && !it.state.active && it.artifacts.isNotEmpty()
            } ?: return@poll null
            clearPending()
            // Only the first artifact is downloaded and returned; a job with several artifacts
            // still yields one file here.
            val artifact = finished.artifacts.first()
            // The sync callback only checks that the controller is still open. A null result,
            // meaning the download produced nothing, makes the load return null.
            val downloads = syncArtifacts(
                listOf(artifact),
                loadView,
                loadProjectId,
                { _, _ -> clearPending() },
                resources.resolve(UiString.IMAGE_DOWNLOAD_MISMATCH),
            ) ?: return@poll null
            // The download reports `pulled`; the controller then runs its `onCancel` callback, as
            // `handleJob` does.
            if (downloads.pulled) onCancel()
            MediaFile(downloads.bytes.first(), artifact.path, artifact.mimeType)
        },
    )
    private var pendingBrief: Pair<ImageGenerationRequest, ImageBrief>? = null
    /**
     * Runs multi-picture series. The providers are read on each call, so a series uses the size,
     * enhanced flag and country settings current at that moment. `ensureReady` refuses to start
     * while a single picture is being interpreted or its job is active, then asks for AI consent
     * and migrates the legacy picture flag. Its callbacks route prompts, draft text and failures
     * back into this controller.
     */
    val imageGenerator = SeriesSession(
        api = SeriesRpcClient(client),
        sessionId = sessionId,
        messages = resources,
        scope = scope,
        modifiersProvider = { workflowModifiers() },
        settingsProvider = { imageOptions() },
        ensureReady = {
            clearPending()
            if (state.value.working || state.value.job?.state?.active == true) {
                // The thrown message is the localized progress hint, so the series reports the
                // same text `startGeneration` shows when it refuses a send.
                throw IllegalStateException(resources.resolve(UiString.IMAGE_PROGRESS_HINT))
            }
            client.authManager.requestPermission()
            clearPending()
            accountId?.let { identity -> PictureSettings.migrateLegacyFlag(settings, identity) }
            clearPending()
        },
        onStarted = { prompt, references -> submitSeriesPrompt(prompt, references) },
        onRollback = { prompt, references -> finishSeries(prompt, references) },
        onMessage = { draft -> onPromptChanged(draft) },
        onFailure = ::reportError,
    )
    /**
     * Set only by `onDestroy`. `submit(prompt)` and `awaitPendingJob` check it directly; every
     * other step sees it through `clearPending`.
     */
    private var closed = false
    private var pendingJob: Job? = null
    private var pendingOperationId: String? = null

    /**
     * On creation, a draft saved by an earlier launch is restored and, if it has a prompt, checked
     * against the server to learn whether it was admitted.
     */
    init {
        // A snapshot of the default request. If the user edits the request before the coroutine
        // runs, the restore is skipped so the edit is not overwritten.
        val initialRequest = mutableState.value.request
        if (accountId != null) {
            scope.launch {
                // Drop the restore if the account or the request changed while waiting.
                if (client.currentAccountId() != accountId || mutableState.value.request != initialRequest) return@launch
                // The decoded draft replaces the request as soon as it is read, before the
                // admission check, so the composer shows the earlier text at once.
                val restored = try {
                    draftStore?.getDraft()
                        ?.takeIf { it.isNotEmpty() }
                        ?.let { text ->
                            json.decodeFromString<ImageGenerationRequest>(text).also { request ->
                                mutableState.update { it.copy(request = request) }
                            }
                        }
                } catch (publicError: CancellationException) {
                    // Cancellation is rethrown so closing the controller during the restore is not
                    // reported as an unreadable draft.
                    throw publicError
                } catch (exception: Exception) {
                    // A draft that fails to decode produces an error notice and is treated as
                    // absent; the controller keeps its default request.
                    logEvent(NoticeLevel.Error, Alert.Label(UiString.DRAFT_UNREADABLE))
                    null
                }
                // A restored draft with a blank prompt is shown but not looked up, since nothing
                // was sent for it.
                if (restored != null && restored.prompt.isNotBlank()) {
                    awaitAdmission(restored)
                }
            }
        }
    }

    private var warnings: List<UiString> = emptyList()
    private var followUpJob: Job? = null
    private val stringCache: MutableMap<String, String> = mutableMapOf()

    fun setActive(value: Boolean) {
        active.value = value
    }

    /**
     * Learns what became of a request saved before the last launch. Without an operation id it was
     * never sent and is shown as FAILED. If the wait call fails, or the server's job carries
     * another operation id, the outcome is unknown and it is shown as UNCERTAIN. When the server's
     * job has the same id, the draft is cleared and polling follows that job.
     */
    private suspend fun awaitAdmission(request: ImageGenerationRequest) {
        // A blank operation id counts as none, because a request gets its id only in `submit`,
        // right before it goes to the server.
        val operationId = request.operationId.takeIf { it.isNotBlank() }
        val logger = Logger.withTag("ImageJob")
        if (operationId == null) {
            logger.w {
                "[IMAGE] session=$sessionId request from an earlier launch never reached admission; shown as not sent"
            }
            recordPendingSend(request, MediaGenerationState.FAILED)
            return
        }
        val status = try {
            clearPending()
            val method = "image.wait"
            val params: JsonElement = operationParams(operationId)
            val waitRequest = ClientJsonRpcRequest(
                method = method,
                params = params,
                id = "rpc-${Random.nextLong(0, Long.MAX_VALUE)}",
            )
            val httpResponse = dispatchWithRetry(client, method, waitRequest, true)
            client.setBootId(httpResponse.headers["X-Sharpshooter-Boot"])
            checkResponse(httpResponse, client, method)
            val body = withContext(io) { httpResponse.body<JsonElement>() }
            val waitResponse = EngineJson.json.decodeFromJsonElement(ClientJsonRpcResponse.serializer(), body)
            val error = waitResponse.error
            if (error != null) {
                if (ErrorCode.findByCodeOrRpcCode(error.errorCode, error.code) == ErrorCode.ERR_UNAUTHORIZED) {
                    client.onSessionChanged()
                }
                val code = ErrorCode.findByCodeOrRpcCode(error.errorCode, error.code)
                // Extra error details the server may attach under "error.data"
                val errorData = ((body as? JsonObject)?.get("error") as? JsonObject)?.get("data")
                val failure = ApiException(
                    errorCode = code,
                    httpStatus = null,
                    rpcCode = error.code,
                    message = describeError(code, error.message, null, method, errorData),
                    serverMessage = error.message,
                    data = errorData,
                )
                reportRefusal(failure, client)
                throw failure
            }
            val result = withContext(io) {
                // A missing result is decoded from `JsonNull`, so the failure surfaces in the
                // catch below as an unknown admission, not as a crash.
                EngineJson.json.decodeFromJsonElement<ImageGenerationStatus>(waitResponse.result ?: JsonNull)
            }
            clearPending()
            result
        } catch (ex: CancellationException) {
            throw ex
        } catch (ex: Exception) {
            // The wait failed, so whether the server admitted the request is unknown
            logger.w {
                "[IMAGE] session=$sessionId operation=$operationId admission of an earlier launch unknown: ${ex::class.simpleName}"
            }
            // Any failure of the wait, transport or RPC error alike, leaves the request UNCERTAIN,
            // so the user can look it up again through `onJobUpdate` instead of sending it twice.
            recordPendingSend(request, MediaGenerationState.UNCERTAIN)
            return
        }
        // The status is applied before the comparison, so qualities, enhanced availability and any
        // job the server reports reach the state whatever the outcome.
        applyStatus(status)
        // For example, a draft saved with operation "op1" is confirmed only when the server's
        // current job also carries "op1"; any other job, or none, counts as not admitted.
        if (status.job?.request?.operationId == operationId) {
            logger.i {
                "[IMAGE] session=$sessionId operation=$operationId request from an earlier launch was admitted; shown from the server"
            }
            // The draft is emptied once the server owns the request; otherwise the next launch
            // would check it again.
            clearDraft()
            startPolling()
        } else {
            logger.w {
                "[IMAGE] session=$sessionId operation=$operationId request from an earlier launch is not on the server yet; shown as interrupted"
            }
            recordPendingSend(request, MediaGenerationState.UNCERTAIN)
        }
    }
    /**
     * Kept from `startGeneration` only when not blank. `onJobUpdate` passes it back when the same
     * rejected entry is resent.
     */
    private var briefText: String? = null

    /**
     * The coroutine launched by `submit(prompt)`. While it is active, further calls of that
     * overload do nothing.
     */
    private var job: Job? = null
    private var submittedPrompt: String? = null

    /** Records [request] as a pending send unless another send or entry is already shown. */
    @OptIn(ExperimentalUuidApi::class)
    private fun recordPendingSend(request: ImageGenerationRequest, mediaState: MediaGenerationState) {
        // An entry that is already shown, a send in progress, or a blocked state wins: the
        // restored request is then not shown as an entry.
        if (state.value.rejectedJob != null || state.value.busy || state.value.blocked) return
        mutableState.update {
            // A request without an operation id gets a local one.
            val entryId = request.operationId.ifBlank { "unsent-${Uuid.random()}" }
            it.copy(
                rejectedJob = MediaJobEntry(
                    SessionEventType.IMAGE_GENERATION,
                    entryId,
                    request.shownText,
                    mediaState,
                    message = resources.text(UiString.COMMAND_DID_NOT_GO_THROUGH),
                    prompt = request.prompt.takeIf { prompt -> prompt != request.shownText },
                    references = request.references,
                )
            )
        }
    }

    /** Clears the saved draft after checking the session. */
    private fun clearDraft() {
        // Every failure, including the account check, ends in `logRequestNotSaved`, which logs it
        // and shows a notice unless the store was not open.
        val onFailure: (Exception) -> Unit = { e -> logRequestNotSaved(e) }
        try {
            // Throws when the live account differs from the controller's. The draft of one account
            // is then never cleared while another is signed in.
            requireSignedIn()
            // Saving an empty string is how the draft is cleared: `init` treats an empty draft as
            // none.
            draftStore?.save("", onFailure)
        } catch (e: Exception) {
            if (e is CancellationException) throw e
            onFailure(e)
        }
    }

    /** Sends [prompt] unless the controller is closed or a send is still running. */
    fun submit(prompt: String? = null) {
        // This overload takes an optional prompt; `submit(reverting)` is the one that actually
        // sends a request. Calls with no argument, or with a string or null, land here.
        if (closed) return
        if (job?.isActive == true) return
        launchSubmit(prompt)
    }

    /**
     * `startGeneration` calls `submit()` with no prompt; that launch runs `sendPrompt(null)`,
     * which returns at once.
     */
    private fun launchSubmit(prompt: String?) {
        submittedPrompt = prompt
        job = scope.launch { sendPrompt(prompt) }
    }

    /**
     * Waits for a running prompt send to finish, then sends any prompt still recorded. Since
     * `sendPrompt` clears `submittedPrompt`, a prompt that was already sent starts nothing a
     * second time.
     */
    private suspend fun awaitPendingJob() {
        job?.let { active -> if (active.isActive) active.join() }
        if (closed) return
        sendPrompt(submittedPrompt)
    }

    /**
     * `check` throws `IllegalStateException` with the localized sign-in text. Callers in
     * coroutines let it reach their catch, where it is reported like any other failure.
     */
    private fun requireSignedIn() {
        check(client.currentAccountId() == accountId && accountId != null) {
            resources.text(UiString.SIGN_IN_AGAIN_TO_CONTINUE)
        }
    }

    /**
     * The whole current request is saved, including its operation id once `submit` has set one.
     * This is what lets `awaitAdmission` ask the server about it after a relaunch. A changed
     * account throws to the caller before anything is written.
     */
    private fun persistDraft() {
        requireSignedIn()
        draftStore?.save(json.encodeToString(ImageGenerationRequest.serializer(), state.value.request)) { e ->
            logRequestNotSaved(e)
        }
    }

    /** Shows a notice with the given level. */
    internal fun logEvent(level: NoticeLevel, message: Alert) {
        // Every notice from this controller uses the same key, which is also the key that `remove`
        // and `dismiss` are called with elsewhere in this class.
        generationRecord.enqueue(UserNotice(key = idleNudgeTextPrefix, kind = level, message = message, autoDismissMs = timeoutMillis))
    }

    /** Shows a silent info notice. */
    private fun showInfo(message: Alert) {
        // Like `logEvent` at info level, but with `onDismiss` explicitly null.
        generationRecord.enqueue(
            UserNotice(
                key = idleNudgeTextPrefix,
                kind = NoticeLevel.Info,
                message = message,
                autoDismissMs = timeoutMillis,
                onDismiss = null,
            ),
        )
    }

    /**
     * The order of this list is the order in which the warnings appear when `combineWarnings`
     * joins them. `listOfNotNull` drops each flag the brief does not set.
     */
    private fun briefWarnings(brief: ImageBrief): List<UiString> = listOfNotNull(
        UiString.IMAGE_BRIEF_UNREFINED.takeIf { brief.note != null },
        UiString.IMAGE_ATTACHED_NOT_CHANGED.takeIf { brief.attachedLeftOut > 0 },
        UiString.IMAGE_ATTACHED_UNREAD.takeIf { brief.attachedUnread > 0 },
        UiString.IMAGE_SUBJECT_NOT_LOOKED_UP.takeIf { brief.subjectNotLookedUp },
        UiString.IMAGE_EARLIER_PICTURE_UNAVAILABLE.takeIf { brief.earlierPictureUnavailable },
        UiString.IMAGE_NAMES_LEFT_OUT.takeIf { brief.namesLeftOut },
        UiString.IMAGE_BRIEF_CONDENSED.takeIf { brief.condensed },
        UiString.IMAGE_TONED_DOWN.takeIf { brief.toned },
        UiString.IMAGE_ROLES_NOT_FOLLOWED.takeIf { brief.rolesNotFollowed },
    )

    /**
     * Duplicates are removed first. For example, [CONDENSED, TONED, CONDENSED] becomes two entries
     * and yields one text notice: the two localized texts joined by a space. An empty list yields
     * no notice.
     */
    private fun combineWarnings(found: List<UiString>): Alert? {
        val distinct = found.distinct()
        return when (distinct.size) {
            0 -> null
            1 -> Alert.Label(distinct.single())
            // Several warnings are joined into one text notice.
            else -> Alert.Text(distinct.joinToString(" ") { warning -> resources.text(warning) })
        }
    }

    /**
     * Checks and stores a new request, then sends it. Returns false when it was
     * refused or its draft could not be saved.
     */
    fun startGeneration(
        prompt: String,
        references: List<String>,
        briefText: String? = null,
        keepReferences: Boolean = true,
        pictureRoles: Map<String, PictureRole> = emptyMap(),
    ): Boolean {
        // Runs the prompt overload with no prompt, which only launches a no-op job when none is
        // running; the refusal checks below read the state as it is now.
        submit()
        val current = state.value
        // A send needs a prompt, no submit or block in progress, no active job, and no running
        // series. Otherwise a warning names the reason and false is returned.
        if (prompt.isNotBlank() && !current.busy && !current.blocked &&
            current.job?.state?.active != true && !imageGenerator.state.value.isWorking
        ) {
            this.briefText = briefText?.takeIf { it.isNotBlank() }
            this.keepReferences = keepReferences
            // Only allowed extensions are kept, duplicates once, at most four. For example, seven
            // paths with one duplicate and all allowed give six distinct; four are accepted, so
            // `leftOut` is 6 - 4 = 2. A path with a disallowed extension is counted in `leftOut`
            // as well.
            val accepted = references.filter { ImageSizing.isAllowedExtension(it) }.distinct().take(4)
            val leftOut = references.distinct().size - accepted.size
            this.pictureRoles = pictureRoles.filterKeys { it in accepted }
            // Warnings of an earlier brief are dropped so they are not combined with this
            // request's fallback notices in `submit`.
            warnings = emptyList()
            mutableState.update {
                // A fresh default request carries the new prompt and references, so fields an
                // earlier brief rewrote do not leak in. Clearing `lastJob` also keeps `refreshJob`
                // from treating an old job as in flight.
                it.copy(
                    request = buildRequest().copy(prompt = prompt, references = accepted),
                    lastJob = null,
                )
            }
            // A count notice tells how many references were left out; otherwise any notice still
            // shown under this controller's key is removed.
            if (leftOut > 0) {
                logEvent(NoticeLevel.Info, Alert.CountNotice(UiString.IMAGE_REFERENCES_LEFT_OUT, leftOut))
            } else {
                generationRecord.remove(idleNudgeTextPrefix)
            }
            currentPrompt = prompt
            try {
                // The draft is saved before anything is sent. A failure, such as a changed
                // account, is reported and nothing goes to the server.
                persistDraft()
            } catch (e: Exception) {
                reportFailure(e)
                return false
            }
            // With no answers and no questions, questions in the brief open the quiz, and a brief
            // without questions starts the job.
            submitInterpret(null, emptyList())
            return true
        }
        logEvent(
            NoticeLevel.Warning,
            Alert.Label(if (prompt.isBlank()) UiString.IMAGE_PROMPT_LABEL else UiString.IMAGE_PROGRESS_HINT),
        )
        return false
    }

	/**
	 * Sends the current request again unless a submit, an interpret or an active job is running.
	 * `force` resends the tracked job's request through `image.save`.
	 */
	fun refreshJob(force: Boolean = false) {
		val current = state.value
		if (current.working || current.busy) return
		val job = current.job
		if (job?.state?.active == true) return
		val request = current.request
		// Only an earlier job for the same operation counts as in flight
		val inFlight = current.lastJob?.takeIf { it.request.operationId == request.operationId }
		// True when the draft has an operation id and the server never settled it. For example,
		// draft "op1" with no last job, or a last job for "op1" in state UNCERTAIN, is started
		// again under "op1". A COMPLETE job for "op1" leads to a fresh interpret instead.
		val shouldStartNew =
			request.operationId.isNotBlank() && (inFlight == null || inFlight.state == MediaGenerationState.UNCERTAIN)

		if (shouldStartNew) {
			draftFields.clear()
		}
		if (force || shouldStartNew) {
			// The named argument selects the Boolean overload: with `force` the tracked job's
			// request is saved again; without it the draft goes to `image.start` directly,
			// skipping interpretation.
			submit(reverting = force)
		} else {
			// Any other case runs the draft through `image.interpret` again, keeping its
			// references.
			keepReferences = true
			submitInterpret(null, emptyList())
		}
	}

	/**
	 * Records one quiz answer. Without an open quiz the state is returned unchanged, so late field
	 * edits after the quiz closed are ignored.
	 */
	fun updateFieldValue(key: String, value: String) {
		mutableState.update { current ->
			val draft = current.quiz ?: return@update current
			val updatedSelections = draft.selections + (key to value)
			current.copy(quiz = draft.copy(selections = updatedSelections))
		}
	}

	/**
	 * The answers travel with the same questions, so the server can match them; a non-null answer
	 * map also keeps the quiz from reopening.
	 */
	fun submitFields(values: Map<String, String>) {
		val draft = state.value.quiz ?: return
		submitInterpret(values, draft.questions)
	}

	/**
	 * An empty answer map still counts as answered, so the job starts without answers instead of
	 * the quiz opening again.
	 */
	fun resetFields() {
		val draft = state.value.quiz ?: return
		submitInterpret(emptyMap(), draft.questions)
	}

    /**
     * Sent as `edits_attached` in every interpret call.
     */
    private var restored: Boolean = false

    /**
     * The interpret coroutine, kept so `restartGeneration` can cancel it.
     */
    private var runningJob: Job? = null

    /**
     * Sends the current request to `image.interpret`. Without [freshFields],
     * returned questions open the quiz; otherwise, or when the brief has no
     * questions, the generation job starts. A brief for several pictures starts
     * the job directly.
     */
    private fun submitInterpret(freshFields: Map<String, String>?, freshQuestions: List<QuizQuestionDto>) {
        // A request that fails local validation becomes a FAILED entry carrying the validation
        // text, and no RPC is made.
        val request = state.value.request
        describeRequest(request)?.let { message ->
            applyRequestState(request, message)
            return
        }
        // `working` marks an interpret in progress. `startPolling` waits for it to clear before
        // each poll, and `refreshJob` refuses while it is set.
        mutableState.update {
            it.copy(
                working = true,
                quiz = null,
                errorMessage = null,
            )
        }
        runningJob = scope.launch {
            val brief = try {
                clearPending()
                // AI-data consent; a decline ([AiPermissionDeclinedException]) ends
                // the flow before any AI RPC.
                client.authManager.requestPermission()

                clearPending()
                pendingOperationId?.let {
                    // A job tied to a pending operation is joined first, so interpretation does
                    // not overlap it.
                    pendingJob?.join()
                }

                clearPending()
                // References are uploaded only on the first pass. A call that carries quiz answers
                // reuses the upload already made for the same request.
                if (freshFields == null) {
                    try {
                        // Clearing the stamps makes `mirrorReferences` upload every reference
                        // again, whatever was uploaded before.
                        mirroredStamps.clear()
                        mirrorReferences(request.references)
                    } catch (e: Exception) {
                        // A failed upload is only logged and interpretation goes on; cancellation
                        // and a declined consent are rethrown so they reach the outer handler.
                        if (e is CancellationException || e is AiPermissionDeclinedException) throw e
                        Logger.withTag("ImageJob").w { "[IMAGE] session=$sessionId references not uploaded before interpret: ${e::class.simpleName}" }
                    }
                }
                clearPending()

                val method = "image.interpret"
                val body = buildJsonObject {
                    put("session_id", sessionId)
                    // `requestedText` holds the user's own words once `applyBrief` has replaced
                    // the prompt. For example, after "a cat" was turned into a longer prompt,
                    // asking again still sends "a cat".
                    put("prompt", request.requestedText?.takeIf { it.isNotBlank() } ?: request.prompt)
                    put("references", JsonArray(request.references.map { JsonPrimitive(it) }))
                    // Read when the body is built; polling may have set `lastJob` again since
                    // `startGeneration` cleared it.
                    state.value.lastJob?.request?.prompt?.let { put("previous_prompt", it) }
                    put("edits_attached", restored)
                    if (pictureRoles.isNotEmpty()) {
                        put("roles", JsonObject(pictureRoles.mapValues {
                            json.encodeToJsonElement(PictureRole.serializer(), it.value)
                        }))
                    }
                    if (freshFields != null) {
                        put("answers", JsonObject(freshFields.mapValues { JsonPrimitive(it.value) }))
                    }
                    if (freshQuestions.isNotEmpty()) {
                        put("questions", json.encodeToJsonElement(ListSerializer(QuizQuestionDto.serializer()), freshQuestions))
                    }
                    // The same country pair that `workflowModifiers` gives the series: the country
                    // chosen in settings and the device's own.
                    putModifiers(
                        WorkflowModifiers(
                            country = findCountryCode(settings.getStringOrNull("settings_country")),
                            deviceCountry = findCountryCode(null),
                        ),
                    )
                }
                val rpcRequest = ClientJsonRpcRequest(
                    method = method,
                    params = body,
                    id = "rpc-${Random.nextLong(0L, Long.MAX_VALUE)}",
                )
                val httpResponse = dispatchWithRetry(client, method, rpcRequest, canRefresh = true)
                client.setBootId(httpResponse.headers["X-Sharpshooter-Boot"])
                checkResponse(httpResponse, client, method)

                val raw = withContext(io) { httpResponse.body<JsonElement>() }
                val parsed = EngineJson.json().decodeFromJsonElement(ClientJsonRpcResponse.serializer(), raw)
                // A JSON-RPC error can arrive in a successful HTTP body. It is turned into an
                // ApiException here so that it reaches the same catch as transport failures.
                if (parsed.error != null) {
                    // A JSON-RPC error can arrive in a successful HTTP body. It is turned into an
                    // `ApiException` here so that it reaches the same catch as transport failures.
                    val code = ErrorCode.findByCodeOrRpcCode(parsed.error.errorCode, parsed.error.code)
                    if (code == ErrorCode.ERR_UNAUTHORIZED) {
                        client.onSessionChanged()
                    }
                    val details = ((raw as? JsonObject)?.get("error") as? JsonObject)?.get("data")
                    val reason = describeError(
                        code,
                        parsed.error.message,
                        null,
                        method,
                        details,
                    )
                    val rpcEx = ApiException(
                        errorCode = code,
                        httpStatus = null,
                        rpcCode = parsed.error.code,
                        message = reason,
                        serverMessage = parsed.error.message,
                        data = details,
                    )
                    reportRefusal(rpcEx, client)
                    throw rpcEx
                }
                withContext(io) {
                    EngineJson.json().decodeFromJsonElement(ImageBrief.serializer(), requireNotNull(parsed.result))
                }
            } catch (e: Exception) {
                // Each branch resets `working`, so the composer is not left busy whatever ends the
                // interpret.
                when (e) {
                    is AiPermissionDeclinedException -> {
                        mutableState.update { it.copy(working = false) }
                        // A declined AI consent hands the request's text and references back to
                        // the composer; nothing is recorded as failed.
                        submitRequest(request)
                        return@launch
                    }
                    // Cancellation unwinds instead of being reported as a failure.
                    is CancellationException -> {
                        mutableState.update { it.copy(working = false) }
                        throw e
                    }
                    else -> {
                        mutableState.update { it.copy(working = false) }
                        // Any other failure is shown as a FAILED entry, with the error mapped to
                        // user text and falling back to the generic message.
                        applyRequestState(
                            request,
                            ErrorMapper.map(e, UiString.COMMAND_DID_NOT_GO_THROUGH).text(resources),
                        )
                        return@launch
                    }
                }
            }

            // Several pictures go straight to the job.
            if (brief.pictures > 1) {
                // More than one picture in the brief goes to the series planner, even when it has
                // questions, which are not asked.
                planSeries(request, brief)
                return@launch
            }

            // Questions that have not been answered yet open the quiz.
            if (freshFields == null && brief.questions.isNotEmpty()) {
                // The quiz opens with the brief's questions under `FEATURE_KEY`; the answers come
                // back through `submitFields`.
                mutableState.update {
                    it.copy(
                        working = false,
                        quiz = QuizOverlayState.create(FEATURE_KEY, brief.questions),
                    )
                }
                return@launch
            }
            // A single picture: the brief rewrites the request and the job is started.
            runJob(request, brief)
        }
    }

    /**
     * Copied into `editsAttached` of each request the brief rewrites, and passed to a series
     * start.
     */
    private var enforceRoles = false
    /**
     * Passed with the references when a series starts.
     */
    private var referenceRoles: Map<String, PictureRole> = emptyMap()

    // Request and brief of the series that is being planned.
    private var pendingSeries: Pair<ImageGenerationRequest, ImageBrief>? = null

    // Last known stamp per mirrored reference.
    private val mirroredStamps: MutableMap<String, String> = mutableMapOf()

    /**
     * Replaces the draft with the server's brief. The operation id is blanked, so `submit(false)`
     * gives the request a new one. References and size fall back to the draft's own values when
     * the brief leaves them null, and `requestedText` keeps the user's first wording across
     * repeated briefs.
     */
    private suspend fun applyBrief(request: ImageGenerationRequest, brief: ImageBrief) {
        mutableState.update { current ->
            current.copy(
                request = current.request.copy(
                    operationId = "",
                    prompt = brief.prompt,
                    references = brief.references ?: current.request.references,
                    size = brief.size ?: current.request.size,
                    requestedText = request.requestedText ?: request.prompt,
                    approval = brief.approval,
                    editsAttached = enforceRoles,
                    roles = brief.roles,
                    rolesNotFollowed = brief.rolesNotFollowed,
                ),
                working = false,
            )
        }
        // Kept so that fallback notices after `image.start` can be combined with them.
        warnings = briefWarnings(brief)
        combineWarnings(warnings)?.let { showInfo(it) }
        // Without resolved artifacts, any prompt send still running is waited for before the job
        // starts.
        if (state.value.resolvedArtifacts.isEmpty()) {
            awaitPendingJob()
        }
        // The Boolean overload: a new start, not a resave.
        submit(false)
    }

    /**
     * Hands a multi-picture brief to the series session. The draft is cleared first, since the
     * series now owns the text.
     */
    private fun planSeries(request: ImageGenerationRequest, brief: ImageBrief) {
        mutableState.update { it.copy(working = false, errorMessage = null) }
        clearDraft()
        pendingSeries = request to brief
        // A series uses at most three references; tell the user how many were left out.
        val leftOut = request.references.size - 3
        if (leftOut > 0) {
            logEvent(NoticeLevel.Info, Alert.CountNotice(UiString.SERIES_REFERENCES_LEFT_OUT, leftOut))
        }
        Logger.withTag("ImageJob").i {
            "[IMAGE] session=$sessionId brief asks for ${brief.pictures} pictures: planned as a series"
        }
        // The series gets the user's own wording when there is one, not the brief's rewritten
        // prompt.
        imageGenerator.start(
            request.requestedText?.takeIf { it.isNotBlank() } ?: request.prompt,
            request.references,
            enforceRoles,
            referenceRoles,
        )
    }

    // Cancels the running job and submits the current request again.
    fun restartGeneration() {
        // Does nothing unless an interpret is running. Both the prompt job and the interpret job
        // are cancelled, and the request is handed back to the composer rather than sent again.
        if (!state.value.working) {
            return
        }
        job?.cancel()
        job = null
        runningJob?.cancel()
        runningJob = null
        mutableState.update { it.copy(working = false) }
        submitRequest(state.value.request)
    }

    // Mirrors every non-inline reference whose stamp changed; returns how many were mirrored.
    private suspend fun mirrorReferences(references: List<String>): Int {
        // The loaded view string is the first part of every local reference path.
        val token = loadView()
        var synced = 0
        for (reference in references) {
            // Inline data travels inside the request itself, so there is no file to upload.
            if (ApiContract.isInlineData(reference)) {
                continue
            }
            val path = MirrorClient2().joinPaths(token, reference)
            // The file's last-modified time is its stamp. A path that is not a file is skipped and
            // not counted.
            val stamp = withContext(io) {
                File(path).takeIf { it.isFile }?.lastModified()?.toString()
            } ?: continue
            // Uploads only what changed. For example, after `submitInterpret` clears the stamps,
            // all three files of a request are uploaded and 3 is returned; an immediate second
            // call finds the same stamps and returns 0.
            if (mirroredStamps[reference] != stamp) {
                mirror.recordUpload(sessionId, token, reference)
                mirroredStamps[reference] = stamp
                synced++
            }
        }
        return synced
    }
    private val draftFields: MutableMap<String, String> = mutableMapOf()

    // Starts an image job; when the server refuses because a reference is missing,
    // the references are sent again and the start is retried once.
    private suspend fun start(request: ImageGenerationRequest): ImageGenerationStatus {
        // Encoded once and reused by the retry, so both attempts carry the same operation id.
        val params = json.encodeToJsonElement(ImageGenerationRequest.serializer(), request).jsonObject
        try {
            val method = "image.start"
            val rpcRequest = ClientJsonRpcRequest(
                method = method,
                params = params,
                id = "rpc-" + Random.nextLong(0L, Long.MAX_VALUE),
            )
            val httpResponse = dispatchWithRetry(client, method, rpcRequest, true)
            client.setBootId(httpResponse.headers["X-Sharpshooter-Boot"])
            checkResponse(httpResponse, client, method)
            val raw = withContext(defaultDispatcher) {
                httpResponse.body<JsonElement>()
            }
            val response = EngineJson.instance().decodeFromJsonElement(ClientJsonRpcResponse.serializer(), raw)
            response.error?.let { body ->
                if (ErrorCode.findByCodeOrRpcCode(body.errorCode, body.code) == ErrorCode.ERR_UNAUTHORIZED) {
                    client.onSessionChanged()
                }
                val code = ErrorCode.findByCodeOrRpcCode(body.errorCode, body.code)
                val data = ((raw as? JsonObject)?.get("error") as? JsonObject)?.get("data")
                throw ApiException(
                    code, null, body.code,
                    describeError(code, body.message, null, method, data),
                    serverMessage = body.message,
                    data = data,
                ).also { reportRefusal(it, client) }
            }
            return withContext(defaultDispatcher) {
                EngineJson.instance().decodeFromJsonElement(ImageGenerationStatus.serializer(), response.result ?: JsonNull)
            }
        } catch (ex: ApiException) {
            val refusal = parsePictureRefusal(ex.data)
            // Only the missing-reference refusal is retried; every other refusal, or data without
            // one, is rethrown.
            if (refusal?.refusal != ImageNotice.REFERENCE_MISSING.name) {
                throw ex
            }
            requireSignedIn()
            draftFields.clear()
            // Uploads only references whose stamps changed since the last upload. If none did,
            // there is nothing new to offer and the first error is rethrown.
            val resent = mirrorReferences(request.references)
            Logger.withTag("ImageJob").w {
                "[IMAGE] session=$sessionId start found a reference missing; " + if (resent > 0) {
                    "sent $resent again, starting once more"
                } else "none to send again"
            }
            if (resent == 0) {
                throw ex
            }
            requireSignedIn()
            // The retry is made inline, outside the try, so a second failure propagates and the
            // start is tried at most twice.
            val method = "image.start"
            val rpcRequest = ClientJsonRpcRequest(
                method = method,
                params = params,
                id = "rpc-" + Random.nextLong(0L, Long.MAX_VALUE),
            )
            val httpResponse = dispatchWithRetry(client, method, rpcRequest, true)
            client.setBootId(httpResponse.headers["X-Sharpshooter-Boot"])
            checkResponse(httpResponse, client, method)
            val raw = withContext(defaultDispatcher) {
                httpResponse.body<JsonElement>()
            }
            val response = EngineJson.instance().decodeFromJsonElement(ClientJsonRpcResponse.serializer(), raw)
            response.error?.let { body ->
                if (ErrorCode.findByCodeOrRpcCode(body.errorCode, body.code) == ErrorCode.ERR_UNAUTHORIZED) {
                    client.onSessionChanged()
                }
                val code = ErrorCode.findByCodeOrRpcCode(body.errorCode, body.code)
                val data = ((raw as? JsonObject)?.get("error") as? JsonObject)?.get("data")
                throw ApiException(
                    code, null, body.code,
                    describeError(code, body.message, null, method, data),
                    serverMessage = body.message,
                    data = data,
                ).also { reportRefusal(it, client) }
            }
            return withContext(defaultDispatcher) {
                EngineJson.instance().decodeFromJsonElement(ImageGenerationStatus.serializer(), response.result ?: JsonNull)
            }
        }
    }

    /**
     * Starts a submission. With [reverting] set, the request of the current job
     * is saved again instead of generating a new picture.
     */
    @OptIn(ExperimentalUuidApi::class)
    private fun submit(reverting: Boolean) {
        // The one overload that actually sends a request. With `reverting`, the tracked job's
        // request goes to `image.save`. Otherwise the draft goes to `image.start`, and the job is
        // then followed by polling.
        val account = accountId
        // Without AI consent, consent is asked for first. A decline hands the request back to the
        // composer; a grant runs this method again.
        if (!reverting && account != null && !client.authManager.isGranted(account)) {
            // Asks for AI consent first and starts over once it is given.
            scope.launch {
                try {
                    client.authManager.requestPermission(account)
                } catch (declined: AiPermissionDeclinedException) {
                    submitRequest(state.value.request)
                    return@launch
                }
                submit(false)
            }
            return
        }
        // The draft's quality must be one of those the last status reported. If it is not, a
        // FAILED entry says the picture is unavailable.
        if (!reverting && !state.value.supportedQualities.contains(state.value.request.quality)) {
            applyRequestState(state.value.request, resources.resolve(UiString.IMAGE_UNAVAILABLE))
            return
        }
        val enhancedEnabled = PictureSettings.readPictureFlag(settings, accountId, client.isTrialMode)
        val request: ImageGenerationRequest =
            if (reverting) {
                // With no tracked job there is nothing to save again, and the call ends silently.
                state.value.job?.request ?: return
            } else {
                val draft = state.value.request
                // Keeping the id lets the server recognise the retry. For example, draft "op1"
                // with tracked job "op1" UNCERTAIN keeps "op1"; with that job COMPLETE, or with a
                // blank draft id, a new random id is drawn.
                val sameJob = state.value.job?.takeIf { it.request.operationId == draft.operationId }
                // A draft keeps its operation unless a job for it already ran to a
                // known state, so a retry after an uncertain outcome is not billed twice.
                if (
                    draft.operationId.isNotBlank() &&
                        (sameJob == null || sameJob.state == MediaGenerationState.UNCERTAIN)
                ) {
                    draft
                } else {
                    // A new operation always asks for EXTREME quality. It is enhanced only when
                    // the account's flag is on and the server offers enhanced pictures.
                    draft.copy(
                        operationId = Uuid.random().toString(),
                        quality = ImageQuality.EXTREME,
                        enhanced = enhancedEnabled && state.value.enhancedAvailable,
                    )
                }
            }
        // This catches a kept draft that still asks for enhanced pictures after the flag was
        // turned off or the offer ended.
        if (!reverting && request.enhanced && (!enhancedEnabled || !state.value.enhancedAvailable)) {
            applyRequestState(request, resources.resolve(UiString.IMAGE_UNAVAILABLE))
            return
        }
        describeRequest(request)?.let { message ->
            applyRequestState(request, message)
            return
        }
        // The account wants enhanced pictures but this request is drawn without them; only logged.
        val standardModel = !reverting && enhancedEnabled && !request.enhanced
        if (standardModel) {
            Logger.withTag("ImageJob").w {
                "[IMAGE] session=$sessionId operation=${request.operationId}" +
                    " Enhanced pictures on, none offered: drawn with the standard model"
            }
        }
        // `pending` holds the request while it is in flight, and `busy` blocks further sends. When
        // the standard model is used, the operation id is added to the state's references.
        mutableState.update {
            it.copy(
                request = request,
                pending = request,
                references = if (standardModel) it.references + request.operationId else it.references,
                busy = true,
                errorMessage = null,
            )
        }
        scope.launch {
            // Set once the request is about to reach the server.
            var submitted = false
            try {
                clearPending()
                // Any poll of the previous job is stopped before the new one starts.
                stopPolling()
                if (!reverting) {
                    clearPending()
                    mirrorReferences(request.references)
                }
                submitted = true
                val status: ImageGenerationStatus =
                    if (reverting) {
                        val method = "image.save"
                        val params: JsonElement = operationParams(request.operationId)
                        val rpcRequest =
                            ClientJsonRpcRequest(
                                method = method,
                                params = params,
                                id = "rpc-" + Random.nextLong(0L, Long.MAX_VALUE),
                            )
                        val httpResponse = dispatchWithRetry(client, method, rpcRequest, true)
                        client.setBootId(httpResponse.headers["X-Sharpshooter-Boot"])
                        checkResponse(httpResponse, client, method)
                        val element =
                            withContext(io) {
                                EngineJson.json.parseToJsonElement(httpResponse.bodyAsText())
                            }
                        val response =
                            EngineJson.json.decodeFromJsonElement(ClientJsonRpcResponse.serializer(), element)
                        val error = response.error
                        if (error != null) {
                            if (ErrorCode.findByCodeOrRpcCode(error.errorCode, error.code) == ErrorCode.ERR_UNAUTHORIZED) {
                                client.onSessionChanged()
                            }
                            val code = ErrorCode.findByCodeOrRpcCode(error.errorCode, error.code)
                            val data = ((element as? JsonObject)?.get("error") as? JsonObject)?.get("data")
                            val failure =
                                ApiException(
                                    code,
                                    null,
                                    error.code,
                                    describeError(code, error.message, null, method, data),
                                    serverMessage = error.message,
                                    data = data,
                                )
                            reportRefusal(failure, client)
                            throw failure
                        }
                        withContext(io) {
                            EngineJson.json.decodeFromJsonElement(
                                ImageGenerationStatus.serializer(),
                                requireNotNull(response.result),
                            )
                        }
                    } else {
                        start(request)
                    }
                // The status is applied before anything else, so the new job is tracked before
                // polling begins.
                applyStatus(status)
                if (!reverting) {
                    // The job's request reports fallbacks the server applied. They are shown
                    // together with the brief's warnings, and duplicates appear once.
                    val finished = status.job?.request
                    val fallbacks =
                        listOfNotNull(
                            if (finished?.condensed == true) UiString.IMAGE_BRIEF_CONDENSED else null,
                            if (finished?.toned == true) UiString.IMAGE_TONED_DOWN else null,
                        )
                    if (fallbacks.isNotEmpty()) {
                        combineWarnings(warnings + fallbacks)?.let { showInfo(it) }
                    }
                }
                if (status.job != null) {
                    // Once a job exists, the draft text a series handed back is passed on and
                    // forgotten.
                    pendingDraft?.let { onSessionChanged(it) }
                    pendingDraft = null
                    if (!reverting) {
                        onAddNoteChar(request.references)
                    }
                    startPolling()
                }
                // Saved after admission so the draft holds the operation id that `awaitAdmission`
                // needs after a relaunch.
                persistDraft()
            } catch (error: Exception) {
                if (error is AiPermissionDeclinedException) {
                    // A declined consent hands the request back to the composer, and the finally
                    // block still unlocks the state.
                    submitRequest(request)
                    return@launch
                }
                if (error is CancellationException) {
                    throw error
                }
                val message = ErrorMapper.map(error, UiString.COMMAND_DID_NOT_GO_THROUGH).text(resources)
                // A failed resave is only reported, and then falls through to a lookup of the job.
                if (reverting) {
                    reportFailure(error)
                } else if (isPermanentFailure(error, submitted)) {
                    // The request is kept as a fresh draft without its operation.
                    val kept = request.copy(operationId = "")
                    mutableState.update { it.copy(request = kept) }
                    startPolling()
                    applyRequestState(kept, message)
                    return@launch
                } else {
                    // The outcome is unknown, so the job is shown as uncertain and
                    // waited for rather than sent again.
                    applyRequestState(request, message, MediaGenerationState.UNCERTAIN)
                }
                // A failed resave and an uncertain start both look the operation up once. The
                // lookup also restarts polling when the job turns out to be active.
                waitForImage(request.operationId)
            } finally {
                // Runs on success, failure and cancellation alike, so the composer is always
                // unlocked.
                mutableState.update { it.copy(pending = null, busy = false) }
            }
        }
    }

    /** Stops the picture job of [entry]'s row. */
    fun cancelJob(entry: MediaJobEntry) = abortOperation(entry.operationId)

    /**
     * Defaults to the tracked job's operation. With no job, nothing is sent. The returned status
     * is applied, so the job shows as stopped without waiting for the next poll.
     */
    fun abortOperation(operationId: String? = state.value.job?.request?.operationId) {
        if (operationId == null) return
        scope.launch {
            try {
                clearPending()
                val method = "image.abort"
                val params: JsonElement = operationParams(operationId)
                val request = ClientJsonRpcRequest(
                    method = method,
                    params = params,
                    id = "rpc-" + Random.nextLong(0L, Long.MAX_VALUE)
                )
                val response =
                    dispatchWithRetry(client, method, request, canRefresh = true)
                client.setBootId(response.headers["X-Sharpshooter-Boot"])
                checkResponse(response, client, method)
                val element = withContext(io) {
                    response.body<JsonElement>()
                }
                val rpcResponse =
                    EngineJson.json.decodeFromJsonElement(ClientJsonRpcResponse.serializer(), element)
                val error = rpcResponse.error
                if (error != null) {
                    if (ErrorCode.findByCodeOrRpcCode(error.errorCode, error.code) == ErrorCode.ERR_UNAUTHORIZED) {
                        client.onSessionChanged()
                    }
                    val code = ErrorCode.findByCodeOrRpcCode(error.errorCode, error.code)
                    val data = ((element as? JsonObject)?.get("error") as? JsonObject)?.get("data")
                    throw ApiException(
                        code,
                        null,
                        error.code,
                        describeError(code, error.message, null, method, data),
                        serverMessage = error.message,
                        data = data
                    ).also { reportRefusal(it, client) }
                }
                val status = withContext(io) {
                    EngineJson.json.decodeFromJsonElement<ImageGenerationStatus>(rpcResponse.result ?: JsonNull)
                }
                applyStatus(status)
            } catch (error: Exception) {
                reportFailure(error)
            }
        }
    }

    /**
     * Saves the tracked job's request again; without an operation id nothing happens.
     */
    fun retryOperationSave() {
        scope.launch {
            val opId = state.value.job?.request?.operationId
            if (opId != null) submit(true)
        }
    }

    fun reportOperationId(operationId: String) {
        scope.launch { waitForImage(operationId) }
    }

    /**
     * The counter rises even when the same id is focused twice, so each request is seen as new.
     * The operation is then looked up.
     */
    fun updateOperationId(operationId: String) {
        mutableState.update {
            it.copy(
                focusedOperationId = operationId,
                focusRequestSeq = it.focusRequestSeq + 1L
            )
        }
        reportOperationId(operationId)
    }

    /**
     * Clears the focus only when it still points at this operation; a newer focus is kept.
     */
    fun clearOperationId(operationId: String) {
        mutableState.update {
            if (it.focusedOperationId == operationId) {
                it.copy(focusedOperationId = null)
            } else {
                it
            }
        }
    }

    /**
     * Ignores results for other operations and results that arrive while a send or save is
     * running. A job whose save can be retried is kept and the screen marked active; any other is
     * dropped.
     */
    fun onSaveResult(operationId: String) {
        val pending = state.value.job ?: return
        if (pending.operationId != operationId) {
            return
        }
        if (state.value.busy || state.value.isSaving) return
        if (pending.canRetrySave) {
            setActive(true)
            return
        }
        discardResult()
    }

    /**
     * For example, null gives only the session id, and "op1" adds `operation_id: "op1"`.
     */
    private fun operationParams(operationId: String?): JsonObject = buildJsonObject {
        put("session_id", sessionId)
        if (operationId != null) {
            put("operation_id", operationId)
        }
    }

    private val operationIdRef = sessionId

    /**
     * Looks one operation up and applies its status. For example, call A takes token 1 and call B
     * token 2. If A returns last, it sees 1 ≠ 2 and skips applying its stale status. Any failure
     * is reported and returns null.
     */
    private suspend fun waitForImage(operationId: String? = null): ImageGenerationStatus? {
        // Each wait takes a token; only the most recent wait may apply its status.
        lastUpdated += 1L
        val waitToken = lastUpdated
        try {
            requireSignedIn()
            val rpcClient = client
            val method = "image.wait"
            val params: JsonElement = operationParams(operationId)
            val request = ClientJsonRpcRequest(
                method = method,
                params = params,
                id = "rpc-${Random.nextLong(0L, Long.MAX_VALUE)}"
            )
            val httpResponse = dispatchWithRetry(rpcClient, method, request, true)
            rpcClient.setBootId(httpResponse.headers["X-Sharpshooter-Boot"])
            checkResponse(httpResponse, rpcClient, method)
            val element = withContext(Dispatchers.Main) { httpResponse.body<JsonElement>() }
            val payload = EngineJson.json.decodeFromJsonElement(ClientJsonRpcResponse.serializer(), element)
            val error = payload.error
            if (error != null) {
                if (ErrorCode.findByCodeOrRpcCode(error.errorCode, error.code) == ErrorCode.ERR_UNAUTHORIZED) {
                    rpcClient.onSessionChanged()
                }
                val code = ErrorCode.findByCodeOrRpcCode(error.errorCode, error.code)
                val errorData = ((element as? JsonObject)?.get("error") as? JsonObject)?.get("data")
                val exception = ApiException(
                    code,
                    null,
                    error.code,
                    describeError(code, error.message, null, method, errorData),
                    serverMessage = error.message,
                    data = errorData
                )
                reportRefusal(exception, rpcClient)
                throw exception
            }
            val status = withContext(Dispatchers.Main) {
                EngineJson.json.decodeFromJsonElement<ImageGenerationStatus>(payload.result ?: JsonNull)
            }
            // Checked again after the response, so a status fetched before an account switch is
            // never applied.
            requireSignedIn()
            if (waitToken == lastUpdated) {
                applyStatus(status)
            }
            // Restarts polling whenever the applied job is active; if it is not, `startPolling`
            // returns at once.
            startPolling()
            return status
        } catch (e: Exception) {
            reportFailure(e)
            return null
        }
    }

    /**
     * `appJob` is a child of `instanceJob`, so cancelling `instanceJob` in `onDestroy` also stops
     * the polling launched on `appScope`.
     */
    private val instanceJob = SupervisorJob()
    private val appJob = SupervisorJob(instanceJob)
    private val appScope = CoroutineScope(appJob + io)

    private var pending: Job? = null
    private var polling: Job? = null
    private var topSize: IntSize = IntSize(0, 0)
    private var activeOverlay: Boolean = false
    /**
     * Once set, `applyStatus` no longer replaces the draft with the server job's request. It is
     * set by the first applied status for the polled operation, and by auth errors.
     */
    private var requestSynced: Boolean = false

    /**
     * Turns a failure into state. A guard refusal becomes a warning. Cancellation is ignored. An
     * `ApiException` supplies its own detail. Any other error, outside mock mode, is logged as a
     * transport failure and described with a hint to check the connection.
     */
    internal fun reportFailure(error: Exception) {
        if (error is ApiGuardException) {
            mutableState.update {
                it.copy(
                    warningMessage = error.detail.userMessage,
                    errorMessage = null,
                    canOpenImages = it.lastJob != null,
                    canManageCredits = error.detail.showDialog,
                    showManageCredits = error.detail.showDialog,
                    acceptsChanges = it.acceptsChanges || error.detail.showDialog,
                    working = false,
                )
            }
            return
        }
        if (error is CancellationException) {
            return
        }
        val detail = if (error is ApiException) {
            error.detail
        } else if (settings.useMock) {
            null
        } else {
            PlatformTransport.logRpcFailure(
                ErrorCode.ERR_REMOTE_TRANSPORT,
                "connection.state",
                client.connectionFlow.value.name,
            )
            handleRpcDetail(
                detail = RpcErrorDetail(
                    errorCode = ErrorCode.ERR_REMOTE_TRANSPORT.code,
                    featureKey = "settings",
                    message = error.message,
                    hint = "Open Settings or check your connection, then try again.",
                    isNetworkIssue = true,
                ),
                context = ServerStatusContext(
                    client = client,
                    snapshot = client.buildServerStatusSnapshot().copy(lastError = error.message.orEmpty().take(240)),
                    showDialog = false,
                    reportRpcTransport = false,
                    busyMessage = "",
                    blockedMessage = "Update blocked.",
                    sessionExpiredMessage = "Session expired. Please sign in again.",
                    genericMessage = "Something went wrong.",
                ),
            ).detail
        }

        // After an auth error a later status no longer replaces the draft, so what the user typed
        // survives signing in again.
        if (detail?.errorCode == ErrorCode.ERR_REMOTE_AUTH.code ||
            detail?.errorCode == ErrorCode.ERR_UNAUTHORIZED.code
        ) {
            requestSynced = true
        }

        // A failure that wants a dialog is shown as a warning with the credit controls; any other
        // failure is shown as an error.
        val showCredits = detail?.showDialog == true
        // Only a forbidden error that also wants the dialog shows the private password warning.
        val showPrivateWarning = showCredits && detail?.errorCode == ErrorCode.ERR_FORBIDDEN.code
        // The detail's user message comes first, then the error's own message, then the generic
        // text.
        val message = detail?.userMessage
            ?: if (error.message.isNullOrBlank()) resources.text(UiString.COMMAND_DID_NOT_GO_THROUGH) else error.message.orEmpty()

        mutableState.update {
            it.copy(
                warningMessage = if (showCredits) message else null,
                errorMessage = if (showCredits) null else message,
                canOpenImages = it.lastJob?.let { job -> job.state == MediaGenerationState.COMPLETE } ?: it.canOpenImages,
                canManageCredits = showCredits || showPrivateWarning,
                showManageCredits = showCredits,
                showPrivatePasswordWarning = showPrivateWarning,
                acceptsChanges = it.acceptsChanges || showCredits,
                working = false,
            )
        }

        if (
            detail?.errorCode == ErrorCode.ERR_REMOTE_AUTH.code ||
            detail?.errorCode == ErrorCode.ERR_UNAUTHORIZED.code
        ) {
            // An auth error is also appended to the tracked job's message. For example, a job with
            // a blank message gets the unavailable text, a line break, then the error message.
            mutableState.update { current ->
                val currentDetail = current.job?.message
                val base = if (!currentDetail.isNullOrBlank()) {
                    currentDetail
                } else {
                    resources.text(UiString.IMAGE_UNAVAILABLE)
                }
                current.copy(
                    job = current.job?.copy(message = "$base\n$message"),
                )
            }
        }
    }

    /**
     * Shows the request in flight as a QUEUED job before the server reports one; with nothing
     * pending it does nothing.
     */
    private fun applyOptimisticJob(response: ImageGenerationJob) {
        val optimistic = mutableState.value.pending ?: return
        applyJobUpdate(
            response.copy(
                request = optimistic,
                state = MediaGenerationState.QUEUED,
            ),
            isOptimistic = true,
        )
    }

    /**
     * Only one loop runs at a time, and only while the tracked job is active. The loop ends by
     * itself once an applied status makes the job inactive or the job is dropped.
     */
    private fun startPolling() {
        if (polling?.isActive == true) return
        if (mutableState.value.job?.state?.active != true) return

        polling = appScope.launch(Dispatchers.Main) {
            while (state.value.job?.state?.active == true) {
                // Waits 2.5 seconds, then for any interpret to finish, before each poll, so a poll
                // never overlaps a brief.
                delay(2500L)
                mutableState.first { !it.working }
                try {
                    clearPending()
                    val operationId = state.value.job?.operationId
                    val method = "image.wait"
                    // Unlike `operationParams`, polling sends only the operation id.
                    val params = buildJsonObject { put("operation_id", operationId) }
                    val request = ClientJsonRpcRequest(
                        method = method,
                        params = params,
                        id = "rpc-" + Random.nextLong(0L, Long.MAX_VALUE),
                    )
                    val httpResponse = dispatchWithRetry(client, method, request, true)
                    client.setBootId(httpResponse.headers["X-Sharpshooter-Boot"])
                    checkResponse(httpResponse, client, method)
                    val element = withContext(io) {
                        EngineJson.json.parseToJsonElement(httpResponse.bodyAsText())
                    }
                    val response = EngineJson.json.decodeFromJsonElement(
                        ClientJsonRpcResponse.serializer(),
                        element,
                    )
                    val error = response.error
                    if (error != null) {
                        if (ErrorCode.findByCodeOrRpcCode(error.errorCode, error.code) == ErrorCode.ERR_UNAUTHORIZED) {
                            client.onSessionChanged()
                        }
                        val code = ErrorCode.findByCodeOrRpcCode(error.errorCode, error.code)
                        val data = ((element as? JsonObject)?.get("error") as? JsonObject)?.get("data")
                        val exception = ApiException(
                            code,
                            null,
                            error.code,
                            describeError(code, error.message, null, method, data),
                            serverMessage = error.message,
                            data = data,
                        )
                        reportRefusal(exception, client)
                        throw exception
                    }
                    val status = withContext(io) {
                        ResultDecoder<ImageGenerationStatus>(response)(this)
                    }
                    clearPending()

                    // Only a status for the last requested operation updates the draft and results
                    val isSameOperation = state.value.lastJob?.operationId == operationId
                    applyStatus(status = status, isSameOperation = isSameOperation)
                } catch (error: Exception) {
                    // After a failure the loop waits a further five seconds, so attempts then come
                    // 7.5 seconds apart.
                    reportFailure(error)
                    delay(5000L)
                }
            }
        }
    }

    /**
     * Availability is stored from every status, even one without a job. Series jobs stop after
     * that. A finished job of another operation only goes to `onPredictedJobCreated`.
     */
    private suspend fun applyStatus(status: ImageGenerationStatus, isSameOperation: Boolean = true) {
        mutableState.update {
            it.copy(
                supportedQualities = status.supportedQualities,
                enhancedAvailable = status.enhancedAvailable,
            )
        }
        activeOverlay = true
        val job = status.job ?: return
        if (job.request.series != null) return

        // A job is tracked when it is active or is the one already tracked, so a finished job of
        // another operation never replaces it.
        val isActive = job.state.active || mutableState.value.job?.operationId == job.operationId
        if (isActive) {
            mutableState.update {
                it.copy(
                    job = job,
                )
            }
        }
        if (!isSameOperation) {
            if (!job.state.active) {
                onPredictedJobCreated(job)
            }
            return
        }

        // True only on the first sync, and only if the draft still equals the default: the
        // server's request then becomes the draft.
        val shouldRestoreDraft = !requestSynced && mutableState.value.request == buildRequest()
        // A new operation clears the artifacts, previews and controls of the previous one.
        val isNewOperation = mutableState.value.lastJob?.request?.operationId != job.request.operationId
        if (isNewOperation) {
            artifacts = emptyList()
        }
        requestSynced = true

        mutableState.update { current ->
            val completed = statusLabel(job.state.name, resources)
            // A focus on this job's operation is fulfilled and cleared; a focus on another
            // operation stays.
            val restoredTarget = current.focusedOperationId?.takeIf { it != job.request.operationId }
            current.copy(
                request = if (shouldRestoreDraft) job.request else current.request,
                lastJob = job,
                statusLabel = completed,
                focusedOperationId = restoredTarget,
                resolvedArtifacts = if (isNewOperation) emptyMap() else current.resolvedArtifacts,
                previewBytes = if (isNewOperation) null else current.previewBytes,
                previewMime = if (isNewOperation) null else current.previewMime,
                showControls = if (isNewOperation) false else current.showControls,
            )
        }

        // Downloads only when the job brings artifacts different from those already published, so
        // repeated polls of a finished job do not download again.
        if (job.artifacts.isNotEmpty() && artifacts != job.artifacts) {
            handleJob(job = job)
        }
    }

    /**
     * Preview bytes per operation id. `exportPicture` and `deliverIfChanged` look pictures up
     * here.
     */
    val imageCache = ImageCache()

    /** Re-runs the tracked job's download unless one is already in progress. */
    fun launchStatusCheck() {
        // Downloads the tracked job's artifacts again with `deliver` off, unless a send or
        // download is already running.
        val job = state.value.job ?: return
        if (!state.value.busy) {
            scope.launch { handleJob(job, deliver = false) }
        }
    }

    /**
     * Downloads the artifacts of [job] and publishes them, while the state is marked busy.
     * [deliver] is passed on to the download.
     */
    private suspend fun handleJob(job: ImageGenerationJob, deliver: Boolean = true) {
        // `busy` blocks new sends and status checks while the download runs.
        mutableState.update { it.copy(busy = true) }
        try {
            requireSignedIn()
            val result = syncArtifacts(
                job.artifacts,
                loadView,
                loadProjectId,
                { name: String, paths: List<String> -> mirror.fetchFiles(sessionId, name, paths) },
                resources.localize(UiString.IMAGE_DOWNLOAD_MISMATCH),
                { onDownloadMismatch() },
                deliver,
            ) ?: return
            // `getValue` throws when the download result lacks a job's path, and the catch below
            // handles it.
            val generatedArtifacts = job.artifacts.associate { it.path to result.paths.getValue(it.path) }
            requireSignedIn()
            // Only apply a completed job that is still the one being tracked.
            if (state.value.job?.operationId != job.operationId) return
            mutableState.update {
                it.copy(
                    statusLabel = statusLabel(job.state.name, resources),
                    resolvedArtifacts = generatedArtifacts,
                    previewImage = result.bytes.firstOrNull(),
                    previewSource = generatedArtifacts.values.firstOrNull(),
                )
            }
            // Only the first artifact is cached, keyed by operation id, with its path and mime
            // type.
            job.artifacts.firstOrNull()?.let { artifact ->
                result.bytes.firstOrNull()?.let { bytes ->
                    imageCache.put(job.operationId, CachedImage(bytes, artifact.path, artifact.mimeType))
                }
            }
            // Recorded only after a successful publish, so a failed download is tried again by the
            // next differing status.
            artifacts = job.artifacts
            if (result.pulled) onCancel()
        } catch (e: Exception) {
            // A missing mirror file drops the cached preview without a notice. Failures for the
            // tracked job are reported, and `reportError` rethrows cancellation.
            if (isMirrorMissing(e)) {
                imageCache.remove(job.operationId)
            } else if (state.value.job?.operationId == job.operationId) {
                // Only report a failure for the still-tracked job.
                reportError(e)
            } else if (e is CancellationException) {
                throw e
            }
        } finally {
            // Unlock also when the tracked job changed or was dropped meanwhile.
            mutableState.update { it.copy(busy = false) }
        }
    }

    /**
     * Hands [path] on when it belongs to [operationId]: either the cached image of that
     * operation or an artifact of the tracked job with that operation id.
     */
    fun deliverIfChanged(operationId: String, path: String) {
        // Throws when the account changed. A path is delivered only when it matches the cached
        // image of that operation or an artifact of the tracked job with that id.
        requireSignedIn()
        val cached = imageCache.images.value[operationId]
        val known = cached?.path == path ||
            state.value.job?.takeIf { it.operationId == operationId }?.artifacts?.any { it.path == path } == true
        if (known) {
            onAddNoteChar(listOf(path))
        }
    }

    /**
     * Whether an export must be skipped because the signed-in account is not this screen's
     * account; logs [reason] and, when no account is known, asks to sign in again.
     */
    private fun shouldSkipExport(reason: String): Boolean {
        // Skipped when no account was known at construction or another account is signed in now;
        // only the first case shows a notice.
        if (accountId == null || client.currentAccountId() != accountId) {
            Logger.w("[IMAGE-EXPORT] $reason")
            if (accountId == null) {
                logEvent(NoticeLevel.Error, Alert.Label(UiString.SIGN_IN_AGAIN_TO_CONTINUE))
            }
            return true
        }
        return false
    }

    /** Whether the signed-in account is still this controller's: a series export reports only then. */
    internal val isAccountCurrent: Boolean get() = accountId != null && client.currentAccountId() == accountId

    /**
     * Saves ([saving]) or shares the completed frames of [series] through [exporter].
     * Nothing happens when the export is skipped or no frame is complete.
     */
    internal fun exportSeries(exporter: ShareTarget, saving: Boolean, series: SeriesCardModel) {
        // Frames follow the plan's scene order; scenes without a COMPLETE frame are left out.
        val operation = if (saving) "save" else "share"
        if (shouldSkipExport("series $operation skipped: the series is not the signed-in account's")) return
        val frames = series.plan.scenes
            .mapNotNull { scene -> series.frames[scene.id]?.takeIf { it.state == MediaGenerationState.COMPLETE } }
        if (frames.isEmpty()) return
        generationRecord.dismiss(idleNudgeTextPrefix)
        scope.launch { SeriesExportTask(frames, operation, this@ImageGenerationController, saving, exporter).run() }
    }

    // What a picture's export (ImageExportJob) reads and reports through: the signed-in account and notices.
    internal val selection: AccountStateStore get() = client
    /**
     * The account captured at construction, not the live one.
     */
    internal val userId: String? get() = accountId

    /**
     * Maps by enum name, so each `NoticeKind` needs a `NoticeLevel` of the same name or `valueOf`
     * throws.
     */
    internal fun reportEvent(kind: com.bravitro.engine.client.notice.NoticeKind, message: com.bravitro.engine.client.notice.BannerText) =
        logEvent(NoticeLevel.valueOf(kind.name), Alert.Text(message.resolve(resources)))

    internal fun reportErrorFor(error: Exception) = reportError(error)

    private val busy = MutableStateFlow(false)

    /**
     * Saves or shares a generated picture's preview through [exporter].
     */
    fun exportPicture(exporter: ShareTarget, save: Boolean, pictureKey: String) {
        // `pictureKey` is looked up in `imageCache`, which `handleJob` fills by operation id.
        val action = if (save) "save" else "share"
        if (shouldSkipExport("$action skipped: the picture's job is not the signed-in account's")) {
            return
        }
        val preview = imageCache.images.value[pictureKey]
        if (preview == null) {
            Logger.w { "[IMAGE-EXPORT] $action skipped: no preview bytes for the picture" }
            logEvent(
                NoticeLevel.Error,
                Alert.Label(if (save) UiString.IMAGE_SAVE_TO_PHOTOS_FAILED else UiString.IMAGE_SHARE_PREPARE_FAILED),
            )
            return
        }
        // The file name is the last path segment; a path without '/' is used whole.
        val fileName = preview.path.substringAfterLast('/')
        generationRecord.remove(idleNudgeTextPrefix)
        scope.launch(block = ImageExportJob(save, exporter, MediaFile(preview.bytes, preview.path, preview.mimeType), fileName, this, action))
    }

    /**
     * Drops the current prompt and hands the request's text and references back to the composer.
     */
    private fun submitRequest(request: ImageGenerationRequest) {
        // The request leaves the controller: its draft is cleared and its shown text and
        // references go back to the composer.
        currentPrompt = null
        clearDraft()
        onSelectImage(request.shownText, request.references)
    }

    /**
     * Tells whether [error] should end the job. Without [checkRetryable] every error does; otherwise
     * server-described errors and client errors other than timeouts and rate limits do.
     */
    private fun isPermanentFailure(error: Exception, checkRetryable: Boolean): Boolean {
        // For example, an `ApiException` without a server message and status 404 is permanent,
        // while 408, 429 or 500 are not. An exception with a server message is always permanent,
        // and any non-API error never is, once the request was prepared.
        if (!checkRetryable) {
            return true
        }
        if (error !is ApiException) {
            return false
        }
        val status = error.effectiveCode
        if (error.serverMessage == null) {
            return status != null && status in 400..499 && status != 408 && status != 429
        }
        return true
    }

    /**
     * Describes a request in text.
     */
    private fun describeRequest(request: ImageGenerationRequest): String? =
        ImageSizing.validationError(request)

    /**
     * Records a request the server did not admit as a job entry carrying [reason].
     */
    @OptIn(ExperimentalUuidApi::class)
    private fun applyRequestState(
        request: ImageGenerationRequest,
        reason: String,
        state: MediaGenerationState = MediaGenerationState.FAILED,
    ) {
        // Unlike `recordPendingSend`, this always replaces the shown entry. A request without its
        // own roles shows the chosen picture roles, each marked as chosen.
        draftFields.clear()
        generationRecord.remove(idleNudgeTextPrefix)
        mutableState.update {
            it.copy(
                rejectedJob = MediaJobEntry(
                    SessionEventType.IMAGE_GENERATION,
                    request.operationId.ifBlank { "unsent-" + Uuid.random() },
                    request.shownText,
                    state,
                    message = reason,
                    prompt = request.prompt.takeIf { prompt -> prompt != request.shownText },
                    references = request.references,
                    roles = request.roles.ifEmpty {
                        pictureRoles.map { (path, role) -> PictureReferenceRole(path, role, true) }
                    },
                ),
            )
        }
        Logger.withTag("ImageJob").w { "[IMAGE] session=$sessionId not admitted: $reason" }
    }

    /**
     * Acts on a job entry: an uncertain one is looked up on the server first; any other is
     * submitted again with its chosen reference roles.
     */
    fun onJobUpdate(job: MediaJobEntry) {
        // An uncertain entry is looked up first; any other entry is started again with its chosen
        // roles.
        val operationId = job.operationId
        // Set only for an uncertain entry whose operation is still the draft's own.
        val uncertainId = if (job.state == MediaGenerationState.UNCERTAIN &&
            operationId.isNotBlank() &&
            operationId == state.value.request.operationId
        ) {
            operationId
        } else {
            null
        }
        if (job.state != MediaGenerationState.UNCERTAIN) {
            // Brief text and reference choice carry over only when this entry is the rejected one
            // shown now.
            val sameJob = job.operationId == state.value.rejectedJob?.operationId
            startGeneration(
                job.text,
                job.references,
                if (sameJob) briefText else null,
                if (sameJob) keepReferences else true,
                job.roles.filter { it.chosen }.associate { it.path to it.role },
            )
            return
        }
        scope.launch {
            // A failed lookup has already been reported, so nothing else happens.
            val status = waitForImage(job.operationId) ?: return@launch
            val current = status.job?.takeIf { it.request.operationId == job.operationId }
            // An active job is left to polling. An uncertain job's request becomes the draft. An
            // operation the server does not know clears the entry when it is the draft's own. Any
            // other outcome starts the entry again.
            if (current?.state?.active != true) {
                if (current != null && current.state == MediaGenerationState.UNCERTAIN) {
                    mutableState.update { it.copy(request = current.request, rejectedJob = null) }
                    setActive(true)
                } else if (current == null && uncertainId != null) {
                    mutableState.update { it.copy(rejectedJob = null) }
                    setActive(true)
                } else {
                    startGeneration(
                        job.text,
                        job.references,
                        pictureRoles = job.roles.filter { it.chosen }.associate { it.path to it.role },
                    )
                }
            }
        }
    }
    private val isGenerating = MutableStateFlow(false)
    /**
     * Draft text a series handed back through `onMessage`. It is passed to `onSessionChanged` once
     * a job is admitted or a series rolls back.
     */
    private var pendingDraft: String? = null
    private var lastPrompt: String? = null
    private var seriesRequested: Boolean = false
    /**
     * Request and brief kept for `drawSinglePicture`, which draws from them once.
     */
    private var lastSource: Pair<ImageGenerationRequest, ImageBrief>? = null
    private var currentOperationId: String? = null
    private val referenceUrls: MutableMap<String, String> = mutableMapOf()

    /**
     * Throws when the account changed. Resending the entry shown now also clears the draft; the
     * text and references go to the composer.
     */
    fun resubmit(entry: MediaJobEntry) {
        requireSignedIn()
        val current = state.value.rejectedJob
        // Resubmitting the entry that is shown right now also drops its draft.
        if (current?.operationId == entry.operationId) {
            clearDraft()
        }
        onSelectImage(entry.text, entry.references)
    }

    /**
     * Cancellation is rethrown, never shown; any other error becomes an error notice.
     */
    private fun reportError(error: Exception) {
        if (error is CancellationException) throw error
        logEvent(NoticeLevel.Error, ErrorMapper.map(error, UiString.COMMAND_DID_NOT_GO_THROUGH))
    }

    /**
     * The default request of this session, from settings and the account's picture flag.
     */
    private fun buildRequest(): ImageGenerationRequest =
        ImageRequestFactory.create(
            sessionId,
            settings,
            PictureSettings.readPictureFlag(settings, accountId, client.isTrialMode),
        )

    private fun workflowModifiers(): WorkflowModifiers = WorkflowModifiers(
        country = findCountryCode(settings.getStringOrNull("settings_country")),
        deviceCountry = findCountryCode(null),
    )

    /**
     * For example, a size not listed in `sizeTiers()` becomes "1.5K". Enhanced needs both the
     * account flag and the state's enhance switch.
     */
    private fun imageOptions(): SeriesPictureOptions {
        val size = state.value.request.size
        // Sizes the API does not offer fall back to the default size.
        val supportedSize = size.takeIf { ImageSizing.sizeTiers().contains(it) } ?: "1.5K"
        val enhanced = PictureSettings.readPictureFlag(settings, accountId, client.isTrialMode) &&
            state.value.enhanceEnabled
        return SeriesPictureOptions(supportedSize, enhanced)
    }

    /**
     * Run on series rollback: the pending draft text and the references go back through the
     * callbacks.
     */
    private fun finishSeries(prompt: String, references: List<String>) {
        lastSource = null
        val draft = pendingDraft
        if (draft != null) {
            onSessionChanged(draft)
        }
        pendingDraft = null
        onAddNoteChar(references)
    }

    /**
     * Run when a series starts: the draft is cleared and the prompt and references go back to the
     * composer.
     */
    private fun submitSeriesPrompt(prompt: String, references: List<String>) {
        lastSource = null
        pendingDraft = null
        clearDraft()
        onSelectImage(prompt, references)
    }

    // Falls back to drawing a single picture when series planning found no series.
    private fun drawSinglePicture(notice: String?) {
        // Without a kept request and brief nothing happens. The kept pair is used once, shown as
        // the draft, and drawn as one picture.
        val source = lastSource ?: return
        val (request, brief) = source
        lastSource = null
        Logger.withTag("ImageJob").w {
            "[IMAGE] session=$sessionId series planning found no series: one picture is drawn"
        }
        if (notice != null) {
            logEvent(NoticeLevel.Info, Alert.Text(notice))
        }
        mutableState.update { it.copy(request = request) }
        scope.launch { runJob(request, brief) }
    }

    private fun logDraftNotCleared(error: Exception) {
        Logger.withTag("ImageJob").w {
            "[IMAGE] session=$sessionId saved draft not cleared: " + error::class.simpleName
        }
    }

    private fun logRequestNotSaved(error: Exception) {
        Logger.withTag("ImageJob").w {
            "[IMAGE] session=$sessionId request not saved on this device: " + error::class.simpleName
        }
        // A store that is not open is only logged; any other failure also shows a notice.
        if (error !is StoreNotOpenException) {
            logEvent(NoticeLevel.Error, Alert.Label(UiString.DRAFT_NOT_SAVED))
        }
    }

    private fun describe(notice: UiString): CharSequence = resources.resolve(notice)

    private fun reportSavedToAppStorage() {
        logEvent(NoticeLevel.Info, Alert.Label(UiString.IMAGE_SAVED_TO_APP_STORAGE))
    }

    /**
     * `closed` is set first so that any step still running throws at its next `clearPending`.
     * Cancelling `instanceJob` stops polling through `appScope`, then `scope` stops everything
     * else before the notice is removed.
     */
    override fun onDestroy() {
        closed = true
        pending?.cancel()
        polling?.cancel()
        instanceJob.cancel()
        // Cancels all work started by this controller before its status entry is removed.
        scope.cancel()
        generationRecord.remove(idleNudgeTextPrefix)
    }

    // Members the class calls that no piece declared, written from their callers.

    /**
     * Starts [prompt] with the references and roles kept. The prompt is spent here, so the resend
     * of awaitPendingJob starts nothing again; a send without a prompt starts nothing.
     */
    private fun sendPrompt(prompt: String?) {
        // The prompt is spent before `startGeneration` runs, so a second `sendPrompt` of the same
        // prompt starts nothing.
        if (prompt == null) return
        submittedPrompt = null
        startGeneration(prompt, state.value.request.references, pictureRoles = pictureRoles)
    }

    /** Applies [brief] to [request]; applyBrief starts its one picture. */
    internal suspend fun runJob(request: ImageGenerationRequest, brief: ImageBrief) {
        applyBrief(request, brief)
    }

    /** Keeps the draft text a series hands back when it ends without being submitted. */
    private fun onPromptChanged(draft: String?) {
        pendingDraft = draft
    }

    /** Saves [text] as the draft; a failed save goes to [onFailure]. */
    private fun DraftStore.save(text: String, onFailure: (Exception) -> Unit) {
        // A failed save is passed to `onFailure` and never thrown to the caller.
        try {
            saveDraft(text)
        } catch (e: Exception) {
            onFailure(e)
        }
    }

    /** Drops the tracked job and stops following it. */
    private fun discardResult() {
        // Polling stops first so a late status cannot bring the job back.
        stopPolling()
        mutableState.update { it.copy(job = null) }
    }

    /** Shows [job] as the tracked job. */
    private fun applyJobUpdate(job: ImageGenerationJob, isOptimistic: Boolean) {
        mutableState.update { it.copy(job = job) }
    }

    /** The pictures were not in the chat's folder: they are taken from the project's. */
    private fun onDownloadMismatch() {
        Logger.withTag("ImageJob").w { "[IMAGE] session=$sessionId pictures not in the chat's folder; the project's folder is used" }
    }

    private fun stopPolling() {
        polling?.cancel()
        polling = null
    }

    /** Stops the step that calls it once this controller is closed. */
    private fun clearPending() {
        // Every network step calls this first. After `onDestroy` it throws
        // `CancellationException`, which callers rethrow and do not report.
        if (closed) throw CancellationException("image generation closed")
    }

    private companion object {
        /**
         * The key the quiz is created under in `submitInterpret`.
         */
        const val FEATURE_KEY = "image-interpret"
        /**
         * Used as the auto-dismiss time of notices.
         */
        const val REQUEST_TIMEOUT_MILLIS = 15_000L
    }
}

/** The name the picture export gives the controller. */
typealias ImageGenerationComponent = ImageGenerationController
