package com.bravitro.engine.client.screens

import com.arkivanov.essenty.instancekeeper.InstanceKeeper
import com.bravitro.engine.api.error.ErrorCode
import com.bravitro.engine.api.image.ImageBrief
import com.bravitro.engine.api.image.ImageGenerationJob
import com.bravitro.engine.api.image.ImageGenerationRequest
import com.bravitro.engine.api.image.ImageGenerationStatus
import com.bravitro.engine.api.image.PictureRole
import com.bravitro.engine.api.json.ApiJson
import com.bravitro.engine.api.media.MediaArtifact
import com.bravitro.engine.client.StorageKeys
import com.bravitro.engine.client.core.model.GenerationOptions
import com.bravitro.engine.client.core.model.Messages
import com.bravitro.engine.client.notice2.NoticeLevel
import com.bravitro.engine.client.mirror.MirrorSync
import com.bravitro.engine.client.net.ClientJsonRpcRequest
import com.bravitro.engine.client.net.ClientJsonRpcResponse
import com.bravitro.engine.client.net.ApiException
import com.bravitro.engine.client.net.AccountStateStore
import com.bravitro.engine.client.net.dispatchWithRetry
import com.bravitro.engine.client.net.describeRpcError
import com.bravitro.engine.client.net.ensureRpcSuccess
import com.bravitro.engine.client.net.postRpc
import com.bravitro.engine.client.net.reportTo
import com.bravitro.engine.client.platform.io
import com.bravitro.engine.client.screens.state.ProtectedPromptDraftStore
import com.bravitro.engine.client.strings.StringResolver
import com.bravitro.engine.client.strings.UiString
import com.russhwolf.settings.Settings
import io.ktor.client.statement.bodyAsText
import kotlin.coroutines.cancellation.CancellationException
import kotlin.random.Random
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject

internal class ImageGenerationController(
    private val client: AccountStateStore,
    private val sessionId: String,
    private val mirror: MirrorSync,
    private val primaryValueProvider: suspend () -> String,
    private val secondaryValueProvider: suspend () -> String,
    private val onDraftRestored: (String) -> Unit,
    private val onClose: () -> Unit,
    private val messages: StringResolver,
    private val settings: Settings,
    private val onReferencesUpdated: (List<String>) -> Unit,
    private val onKeyedReferencesUpdated: (String, List<String>) -> Unit,
    private val onError: (String) -> Unit,
    private val options: GenerationOptions,
    private val contextId: String,
    private val onJobUpdated: (ImageGenerationJob) -> Unit,
) : InstanceKeeper.Instance {
    private val timeoutMillis = options.timeoutMillis()
    /**
     * SupervisorJob keeps one failed child coroutine from cancelling the others started on this
     * scope.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)
    private val accountId = client.currentAccountId()
    private val json = Json { configureJson(this) }
    /**
     * Without an account id there is no draft store, so drafts are neither saved nor restored.
     */
    private val draftStore: ProtectedPromptDraftStore? = accountId?.let { keyAccountId ->
        val draftKey = StorageKeys.imageDraftKey(keyAccountId, sessionId)
        client.stateStore.openDraftStore(
            keyAccountId,
            draftKey,
            SettingsStorage(client.settings, draftKey),
        )
    }
    private val mutableState = MutableStateFlow(
        ImageGenerationState(request = buildRequest()),
    )
    val state = mutableState.asStateFlow()
    private var activeJob: Job? = null
    private val active = MutableStateFlow(true)
    private var lastMessage: String? = null
    private var currentPrompt: String? = null
    private var keepReferences = true
    private var pictureRoles: Map<String, PictureRole> = emptyMap()
    private var artifacts: List<MediaArtifact> = emptyList()
    private var resultReady = false
    private var lastUpdated = 0L

    private val imagePipeline = ImagePipeline(
        scope = scope,
        downloadDeliverables = { paths ->
            clearPending()
            PromptBatchProcessor.downloadPaths(paths, primaryValueProvider, secondaryValueProvider)
                .also { clearPending() }
        },
        awaitOperation = { operationId ->
            // Wait for the running job only when it belongs to this operation or to none in particular.
            pendingJob
                ?.takeIf { job ->
                    job.isActive && (pendingOperationId == null || pendingOperationId == operationId)
                }
                ?.join()
        },
        operationStatus = poll@{ operationId ->
            clearPending()
            val method = "image.wait"
            val request = ClientJsonRpcRequest(
                method = method,
                params = buildWaitParams(operationId),
                id = "rpc-" + Random.nextLong(0L, Long.MAX_VALUE),
            )
            val httpResponse = dispatchWithRetry(client, method, request, true)
            // The boot id is recorded before the success check, so failed responses still update
            // it.
            client.setBootId(httpResponse.headers["X-Sharpshooter-Boot"])
            httpResponse.ensureRpcSuccess(client, method)
            val body = withContext(io) {
                ApiJson.codec().parseToJsonElement(httpResponse.bodyAsText())
            }
            // The raw body is kept as a JsonElement so that error.data can be read from it
            // unchanged below.
            val response = ApiJson.codec().decodeFromJsonElement(ClientJsonRpcResponse.serializer(), body)
            // An unauthorized error invalidates the session first, then is reported and thrown
            // like any other RPC error.
            response.error?.let { error ->
                if (ErrorCode.findByCodeOrRpcCode(error.errorCode, error.code) == ErrorCode.ERR_UNAUTHORIZED) {
                    client.onSessionChanged()
                }
                val code = ErrorCode.findByCodeOrRpcCode(error.errorCode, error.code)
                // The data comes from the raw JSON rather than the decoded response, and is passed
                // to both the message and the exception.
                val data = ((body as? JsonObject)?.get("error") as? JsonObject)?.get("data")
                val exception = ApiException(
                    code = code,
                    httpStatus = null,
                    rpcCode = error.code,
                    displayMessage = describeRpcError(code, error.message, null, method, data),
                    serverMessage = error.message,
                    data = data,
                )
                // The error is reported before the throw, so the caller does not need to report it
                // again.
                exception.reportTo(client)
                throw exception
            }
            // A response with neither an error nor a result fails here with
            // IllegalArgumentException.
            val status = withContext(io) {
                ApiJson.codec().decodeFromJsonElement(
                    ImageGenerationStatus.serializer(),
                    requireNotNull(response.result),
                )
            }
            // Returning null means there is nothing to download yet.
            val job = status.job ?: return@poll null
            // Only a finished job for this operation that produced artifacts is downloaded.
            val finished = job.takeIf {
                it.operationId == operationId && !it.active && it.artifacts.isNotEmpty()
            } ?: return@poll null
            clearPending()
            // Only the first artifact is downloaded, even when the job produced several.
            val artifact = finished.artifacts.first()
            val downloads = PromptBatchProcessor.downloadArtifacts(
                listOf(artifact),
                primaryValueProvider,
                secondaryValueProvider,
                { _, _ -> clearPending() },
                messages.resolve(UiString.IMAGE_DOWNLOAD_MISMATCH),
            )
            // A close request still returns the downloaded image to the pipeline.
            if (downloads.closeRequested) onClose()
            // This assumes the download yielded at least one payload. An empty list throws
            // NoSuchElementException.
            DownloadedImage(downloads.payloads.first(), artifact.path, artifact.mimeType)
        },
    )
    private var pendingBrief: Pair<ImageGenerationRequest, ImageBrief>? = null
    val imageGenerator = ImageGenerator(
        consent = RpcClientSeriesRegistry(client),
        tokenJson = sessionId,
        messages = messages,
        scope = scope,
        buildWorkflowModifiers = { buildWorkflowModifiers() },
        buildImageSettings = { buildImageSettings() },
        ensureModel = {
            clearPending()
            if (state.value.inProgress || state.value.job?.active == true) {
                // A new generation is refused while one is in progress or the current job is still
                // active.
                throw IllegalStateException(messages.resolve(UiString.IMAGE_PROGRESS_HINT))
            }
            client.aiConsentManager.requestConsent()
            clearPending()
            accountId?.let { identity -> client.preferenceStore.load(identity) }
            clearPending()
        },
        onPromptSubmitted = { prompt, references -> onDraftSubmitted(prompt, references) },
        onResultReset = { prompt, references -> retryDraft(prompt, references) },
        onDraftChange = { draft -> onPromptChanged(draft) },
        errors = ::onGeneratorError,
    )
    private var closed = false
    private var pendingJob: Job? = null
    private var pendingOperationId: String? = null

    init {
        // The request is captured now so that an edit made while waiting for readiness cancels the
        // restore.
        val initialRequest = mutableState.value.request
        if (accountId != null) {
            scope.launch {
                // This suspends until the store reports a readiness value that draftReady accepts.
                client.stateStore.readiness().first { draftReady(it) }
                // Drop the restore if the account or the request changed while waiting.
                if (client.currentAccountId() != accountId || mutableState.value.request != initialRequest) return@launch
                // A stored empty string is treated as no draft. A decoded request replaces the
                // current one before admission.
                val restored = try {
                    draftStore?.restore()
                        ?.takeIf { it.isNotEmpty() }
                        ?.let { text ->
                            json.decodeFromString<ImageGenerationRequest>(text).also { request ->
                                mutableState.update { it.copy(request = request) }
                            }
                        }
                } catch (publicError: CancellationException) {
                    // Cancellation is rethrown so the generic catch below does not swallow scope
                    // shutdown.
                    throw publicError
                } catch (exception: Exception) {
                    // An unreadable draft is logged and treated as absent. The current request
                    // stays as built.
                    logEvent(NoticeLevel.Error, Messages.alert(UiString.DRAFT_UNREADABLE))
                    null
                }
                // A restored draft is sent for admission only when its prompt has visible text.
                if (restored != null && restored.prompt.isNotBlank()) {
                    awaitAdmission(restored)
                }
            }
        }
    }

    private var warnings: List<UiString> = emptyList()
    private var followUpJob: Job? = null
    private val stringCache: MutableMap<String, String> = mutableMapOf()

    private companion object {
        const val FEATURE_KEY = "image-interpret"
        // 15_000 ms is a 15 second limit.
        const val REQUEST_TIMEOUT_MILLIS = 15_000L
    }
}
