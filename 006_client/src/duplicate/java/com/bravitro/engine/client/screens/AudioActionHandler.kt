/*
 * Runs speech and music generation for one session over JSON-RPC and exposes the progress as a
 * StateFlow of AudioJobState. A request passes local guards, is sent with audio.start, and every
 * status reply goes through applyStatus. applyStatus records the supported kinds, swaps in the
 * job, and downloads new artifacts, while a polling loop keeps calling audio.wait as long as the
 * job is active. A song request first goes to audio.interpret, may pause for a quiz round, and
 * then becomes a music generation. Before each call, the current account is checked against the
 * one seen at construction. Failures and notices go to eventLogger under source, and every
 * coroutine runs in one scope that onDestroy cancels.
 */
package com.bravitro.engine.client.screens

import com.arkivanov.essenty.instancekeeper.InstanceKeeper
import com.bravitro.engine.api.codec.rpcJson
import com.bravitro.engine.api.error.ErrorCode
import com.bravitro.engine.api.media.AudioGenerationJob
import com.bravitro.engine.api.media.AudioGenerationRequest
import com.bravitro.engine.api.media.AudioGenerationStatus
import com.bravitro.engine.api.media.AudioKind
import com.bravitro.engine.api.media.MediaArtifact
import com.bravitro.engine.api.media.MediaChecker
import com.bravitro.engine.api.media.SongBrief
import com.bravitro.engine.api.media.SongInterpretRequest
import com.bravitro.engine.api.quiz.QuizQuestionDto
import com.bravitro.engine.api.workflow.WorkflowModifiers
import com.bravitro.engine.client.SettingsStore
import com.bravitro.engine.client.StorageKeys
import com.bravitro.engine.client.notice2.Alert
import com.bravitro.engine.client.notice2.ErrorMapper
import com.bravitro.engine.client.notice2.MediaGenerationRecord
import com.bravitro.engine.client.notice2.Notice
import com.bravitro.engine.client.notice2.NoticeLevel
import com.bravitro.engine.client.common.notice.localizedAlert
import com.bravitro.engine.client.deviceCountry
import com.bravitro.engine.client.mirror.MirrorSync
import com.bravitro.engine.client.net.ClientJsonRpcRequest
import com.bravitro.engine.client.net.ClientJsonRpcResponse
import com.bravitro.engine.client.net.ApiException
import com.bravitro.engine.client.net.AccountStateStore
import com.bravitro.engine.client.net.checkStatus
import com.bravitro.engine.client.net.postRpc
import com.bravitro.engine.client.net.report
import com.bravitro.engine.client.net.rpcErrorMessage
import com.bravitro.engine.client.normalizeCountry
import com.bravitro.engine.client.platform.io
import com.bravitro.engine.client.preferredLanguage
import com.bravitro.engine.client.privacy.AiPermissionDeclinedException
import com.bravitro.engine.client.speechLocale
import com.bravitro.engine.client.strings.StringResolver
import com.bravitro.engine.client.strings.UiString
import com.bravitro.engine.client.strings.statusLabel
import io.ktor.client.statement.bodyAsText
import kotlin.coroutines.cancellation.CancellationException
import kotlin.random.Random
import kotlin.uuid.ExperimentalUuidApi
import kotlin.uuid.Uuid
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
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
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.decodeFromJsonElement
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.put

@OptIn(ExperimentalUuidApi::class)
class AudioActionHandler(
    private val connection: AccountStateStore,
    private val sessionId: String,
    private val mirror: MirrorSync,
    private val primaryFetch: suspend () -> String,
    private val fallbackFetch: suspend () -> String,
    private val onComplete: () -> Unit,
    private val strings: StringResolver,
    private val eventLogger: MediaGenerationRecord,
    private val source: String,
    private val onResult: (String, List<String>) -> Unit,
) : InstanceKeeper.Instance {

    /**
     * SONG_INTERPRET_KIND is the kind given to the quiz overlay that song interpretation opens.
     */
    private companion object {
        const val SONG_INTERPRET_KIND = "song-interpret"

        /**
         * Request params are built with this instance, and encodeDefaults makes fields left at
         * their default values appear in the params object too.
         */
        val json = Json {
            ignoreUnknownKeys = true
            encodeDefaults = true
        }
    }

    /**
     * Captured once and passed with every enqueued notice and error from this handler.
     */
    private val startedAt: Long = eventLogger.currentEpoch()
    /**
     * A SupervisorJob keeps one failing launch from cancelling the polling, attach or song jobs
     * that run beside it.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)
    /**
     * The account at construction time, which ensureSignedIn compares against on every call. When
     * it is null, every network step fails that check.
     */
    private val authToken: String? = connection.currentAccountId()
    private val settingsStore = SettingsStore("engine", connection.settings())

    /**
     * The key is null without an account, so the draft text is then neither restored nor saved.
     */
    private val audioSettingsKey = authToken?.let { StorageKeys.pendingTextKey(it) }

    /**
     * Starts from the saved draft text, or an empty string when there is no key or no stored
     * value.
     */
    private val _state = MutableStateFlow(
        AudioJobState(
            pendingText = audioSettingsKey?.let { connection.settings().getStringOrNull(it) } ?: "",
        ),
    )
    val state: StateFlow<AudioJobState> = _state.asStateFlow()
    /**
     * Holds the polling loop. startPolling cancels the previous loop, so at most one runs.
     */
    private var promptJob: Job? = null

    // Polling only proceeds while this is true.
    private val _busy = MutableStateFlow(value = true)
    /**
     * The artifact list last downloaded successfully. applyStatus compares new lists against it so
     * repeated polls don't download again.
     */
    private var lastArtifacts: List<MediaArtifact> = emptyList()
    /**
     * Both sign-in checks around the download stop a result fetched under a switched account from
     * being returned. awaitPending joins a running attach only when it targets no particular
     * operation or the same one.
     */
    val audioLoader: ImagePipeline = ImagePipeline(
        scope,
        download = { paths ->
            ensureSignedIn()
            val deliverable = fetchDeliverable(paths, primaryFetch, fallbackFetch)
            ensureSignedIn()
            deliverable
        },
        awaitPending = { operationId ->
            speechJob
                ?.takeIf { it.isActive && (speechOperationId == null || speechOperationId == operationId) }
                ?.join()
        },
        recover = recover@{ operationId ->
            ensureSignedIn()
            // recover asks the server for this operation's state and accepts only a finished job
            // of the same operation that has artifacts. Anything else returns null.
            val status = connection.rpc<AudioGenerationStatus>("audio.wait", sessionParams(operationId))
            val job = status.job
                ?.takeIf { it.operationId == operationId && !it.active && it.artifacts.isNotEmpty() }
                ?: return@recover null
            ensureSignedIn()
            // Only the first artifact is downloaded and handed back.
            val artifact = job.artifacts.first()
            val result = downloadArtifacts(
                listOf(artifact),
                primaryFetch,
                fallbackFetch,
                { path, refs -> mirror.store(sessionId, path, refs) },
                strings.resolve(UiString.AUDIO_DOWNLOAD_MISMATCH),
            )
            // If the fallback fetch was used, onComplete is called.
            if (result.usedFallback) {
                onComplete()
            }
            ImageDeliverable(result.payloads.first(), artifact.path, artifact.mimeType)
        },
    )
    /**
     * Set by the first applied status. Until then supportedKinds is not trusted, and attach stays
     * allowed.
     */
    private var statusReceived = false
    private var speechJob: Job? = null
    /**
     * The operation that the current attach targets. awaitAttach reuses it, and audioLoader's
     * awaitPending matches against it.
     */
    private var speechOperationId: String? = null
    /**
     * Holds the song inputs across the quiz round. It is cleared when generation starts, when
     * permission is declined, or when cancelDraft runs.
     */
    private var draft: SongDraft? = null
    private var songJob: Job? = null

    fun setBusy(value: Boolean) {
        _busy.value = value
    }

    /**
     * Does nothing once a status has arrived or while an attach is running. resume skips both
     * guards.
     */
    fun attach(operationId: String? = null) {
        if (statusReceived || speechJob?.isActive == true) return
        startAttach(operationId)
    }

    private fun startAttach(operationId: String?) {
        speechOperationId = operationId
        speechJob = scope.launch {
            waitForJob(operationId)
        }
    }

    /**
     * Joins a running attach first. If that still produced no status, it makes its own audio.wait
     * call inside the caller's coroutine.
     */
    private suspend fun awaitAttach() {
        speechJob?.takeIf { it.isActive }?.join()
        if (statusReceived) return
        waitForJob(speechOperationId)
    }

    /**
     * check throws IllegalStateException with a localized message. The callers' catch-all handlers
     * then report it as an audio failure.
     */
    private fun ensureSignedIn() {
        check(connection.currentAccountId() == authToken && authToken != null) {
            strings.resolve(UiString.SIGN_IN_AGAIN_TO_CONTINUE)
        }
    }

    /**
     * Kept both in state and in settings, so the text survives a new handler for the same account.
     */
    fun setDraftText(text: String) {
        _state.update { it.copy(pendingText = text) }
        audioSettingsKey?.let { connection.settings().putString(it, text) }
    }

    /**
     * The trimmed draft text is sent as the second text, or null when it is blank. With no
     * explicit locale, the one from settings is used.
     */
    fun generateSpeech(text: String, voice: String, locale: String?) {
        startGeneration(
            AudioGenerationRequest(
                sessionId,
                newOperationId(),
                AudioKind.SPEECH,
                MediaChecker.normalizeText(text),
                state.value.pendingText.trim().ifEmpty { null },
                style = voice,
                locale = locale ?: speechLocale(settingsStore),
            ),
        )
    }

    fun interpretSong(
        description: String,
        lyrics: String?,
        seconds: Int,
        format: String,
        references: List<String> = emptyList(),
        material: String? = null,
    ) {
        // Ignored while another action, an interpretation or an active job is in progress.
        if (state.value.busy || state.value.syncing) return
        if (state.value.job?.active == true) return
        // Blank lyrics become null, and duplicate references are dropped before sending.
        draft = SongDraft(
            description,
            lyrics?.takeIf { it.isNotBlank() },
            seconds,
            format,
            references.distinct(),
            material,
        )
        // Null answers mark the first pass, the only one on which the server's questions open a
        // quiz.
        interpretWithQuiz(null, emptyList())
    }

    /**
     * Adds one answer to the visible quiz, and a later answer to the same question replaces the
     * earlier one. Does nothing when no quiz is shown.
     */
    fun setAnswer(questionId: String, answer: String) {
        _state.update {
            it.copy(quiz = it.quiz?.let { quiz -> quiz.copy(answers = quiz.answers + (questionId to answer)) })
        }
    }

    /**
     * Sends the answers passed in, not the answers map kept in state.
     */
    fun submitQuiz(answers: Map<String, String>) {
        val quiz = state.value.quiz ?: return
        interpretWithQuiz(answers, quiz.questions)
    }

    /**
     * An empty map, unlike null, marks the quiz as done, so returned questions no longer open
     * another quiz.
     */
    fun skipQuiz() {
        val quiz = state.value.quiz ?: return
        interpretWithQuiz(emptyMap(), quiz.questions)
    }

    /**
     * Returns when there is no draft. Otherwise it sets syncing, hides the quiz and dismisses
     * earlier notices for source before the call.
     */
    private fun interpretWithQuiz(answers: Map<String, String>?, questions: List<QuizQuestionDto>) {
        val submitted = draft ?: return
        _state.update { it.copy(syncing = true, quiz = null) }
        eventLogger.dismiss(source)
        songJob = scope.launch {
            val request = SongInterpretRequest(
                sessionId,
                submitted.description,
                submitted.lyrics,
                answers = answers,
                questions = questions,
                modifiers = WorkflowModifiers(
                    language = preferredLanguage(settingsStore),
                    deviceCountry = deviceCountry(),
                    country = normalizeCountry(settingsStore.getStringOrNull("settings_country")),
                ),
                references = submitted.references,
                material = submitted.material,
            )
            // Any failure other than a declined permission or cancellation falls back to a brief
            // built from the raw inputs, with the error text as its note. Generation then goes
            // ahead unrefined.
            val brief = try {
                ensureSignedIn()
                connection.rpc<SongBrief>(
                    "audio.interpret",
                    json.encodeToJsonElement(SongInterpretRequest.serializer(), request).jsonObject,
                )
            } catch (_: AiPermissionDeclinedException) {
                // With permission declined, the draft is dropped and its raw text is handed back
                // through onResult.
                _state.update { it.copy(syncing = false) }
                draft = null
                emitDraft(submitted)
                return@launch
            } catch (e: CancellationException) {
                // Clears syncing and rethrows, so the coroutine ends as cancelled.
                _state.update { it.copy(syncing = false) }
                throw e
            } catch (e: Exception) {
                SongBrief(submitted.description, submitted.lyrics, note = e.message)
            }
            // Questions open a quiz only on the first pass. On the answered or skipped pass they
            // are ignored.
            if (answers == null && brief.questions.isNotEmpty()) {
                _state.update {
                    it.copy(
                        syncing = false,
                        quiz = QuizOverlayState.create(SONG_INTERPRET_KIND, brief.questions),
                    )
                }
                return@launch
            }
            _state.update { it.copy(syncing = false) }
            draft = null
            // Uses the brief's duration if it has one, otherwise the requested seconds, and passes
            // the original description as material. onDone runs only if startGeneration sees a
            // declined permission.
            generateMusic(
                brief.description,
                brief.lyrics,
                brief.durationSeconds ?: submitted.seconds,
                submitted.format,
                submitted.description,
            ) { emitDraft(submitted) }
            // A note is present after the fallback above, and then an info notice says the brief
            // was not refined.
            if (brief.note != null) {
                emitEvent(NoticeLevel.Info, localizedAlert(UiString.SONG_BRIEF_UNREFINED))
            }
        }
    }

    fun generateMusic(
        description: String,
        lyrics: String?,
        seconds: Int,
        format: String,
        material: String? = null,
        onDone: () -> Unit = {},
    ) {
        startGeneration(
            AudioGenerationRequest(
                sessionId,
                newOperationId(),
                AudioKind.MUSIC,
                description,
                lyrics = lyrics?.takeIf { it.isNotBlank() },
                durationSeconds = seconds,
                style = format,
                material = material,
            ),
            onDone,
        )
    }

    /**
     * A fresh random UUID per request. Status replies are matched to requests by this id.
     */
    private fun newOperationId(): String = Uuid.random().toString()

    /**
     * The guards run synchronously. The rest runs in a coroutine, and busy stays true until it
     * ends.
     */
    private fun startGeneration(request: AudioGenerationRequest, onDone: () -> Unit = {}) {
        if (state.value.busy) return
        if (state.value.job?.active == true) return
        // Once a status is known, an unsupported kind is rejected at once. Before that, the
        // coroutine waits for the first status.
        if (statusReceived && request.kind !in state.value.supportedKinds) {
            showUnavailable()
            return
        }
        // validate returns a message for an invalid request, and that message is shown as an
        // error.
        MediaChecker.validate(request)?.let { message ->
            emitEvent(NoticeLevel.Error, Alert.Text(message))
            return
        }
        // Setting busy before launching makes a second call stop at the first guard even before
        // this coroutine runs.
        eventLogger.dismiss(source)
        _state.update { it.copy(busy = true) }
        scope.launch {
            try {
                // Kinds are only known after the first status; wait for it before deciding.
                if (request.kind !in state.value.supportedKinds) {
                    // If attach still brought no status, the generation is dropped. waitForJob has
                    // already reported its error.
                    awaitAttach()
                    if (!statusReceived) return@launch
                    if (request.kind !in state.value.supportedKinds) {
                        showUnavailable()
                        return@launch
                    }
                }
                // Checked again because the status fetched while waiting may show an active job.
                if (state.value.job?.active == true) return@launch
                // Records the request in flight and clears the previous clip.
                _state.update { it.copy(request = request, clip = null, clipPath = null) }
                ensureSignedIn()
                val status = connection.rpc<AudioGenerationStatus>(
                    "audio.start",
                    json.encodeToJsonElement(AudioGenerationRequest.serializer(), request).jsonObject,
                )
                applyStatus(status)
                startPolling()
            } catch (e: Exception) {
                // A declined permission only calls onDone and is not reported as an error.
                if (e is AiPermissionDeclinedException) {
                    onDone()
                    return@launch
                }
                reportError(e)
                // reportError rethrows cancellation, so this line runs only for other errors. It
                // refreshes state from the server for this operation.
                if (e !is CancellationException) {
                    waitForJob(request.operationId)
                }
            } finally {
                // Runs on every path, including cancellation, so busy never stays set.
                _state.update { it.copy(request = null, busy = false) }
            }
        }
    }

    fun saveAudio() {
        // Needs a current job, and is skipped while busy or while a download is running.
        val operationId = state.value.job?.request?.operationId ?: return
        if (state.value.busy || state.value.downloading) return
        _state.update { it.copy(busy = true) }
        scope.launch {
            try {
                ensureSignedIn()
                val status = connection.rpc<AudioGenerationStatus>("audio.save", sessionParams(operationId))
                applyStatus(status)
                startPolling()
            } catch (e: Exception) {
                reportError(e)
            } finally {
                _state.update { it.copy(busy = false) }
            }
        }
    }

    /**
     * Defaults to the current job's operation and does nothing when there is none. The returned
     * status is applied, but no new polling loop is started here.
     */
    fun abortAudio(operationId: String? = state.value.job?.request?.operationId) {
        if (operationId == null) return
        scope.launch {
            try {
                ensureSignedIn()
                val status = connection.rpc<AudioGenerationStatus>("audio.abort", sessionParams(operationId))
                applyStatus(status)
            } catch (e: Exception) {
                reportError(e)
            }
        }
    }

    /**
     * Starts an attach even if a status was already received or another attach is running, and
     * replaces the tracked job and operation.
     */
    fun resume(operationId: String) {
        startAttach(operationId)
    }

    /**
     * operation_id is left out when null, which lets an attach ask about the session in general.
     */
    private fun sessionParams(operationId: String?): JsonObject = buildJsonObject {
        put("session_id", sessionId)
        if (operationId != null) {
            put("operation_id", operationId)
        }
    }

    /**
     * Shared by attach and by startGeneration's error path. Errors are reported rather than
     * thrown, except cancellation.
     */
    private suspend fun waitForJob(operationId: String? = null) {
        try {
            ensureSignedIn()
            val status = connection.rpc<AudioGenerationStatus>("audio.wait", sessionParams(operationId))
            applyStatus(status)
            startPolling()
        } catch (e: Exception) {
            reportError(e)
        }
    }

    /**
     * The old loop is cancelled first, and a new one starts only if the job is currently active.
     */
    private fun startPolling() {
        promptJob?.cancel()
        if (state.value.job?.active != true) return
        promptJob = scope.launch {
            // The condition is read again each round, so the loop ends on the first status that
            // shows the job inactive.
            while (state.value.job?.active == true) {
                delay(2500L)
                // Waits for _busy after the delay. If setBusy(false) is called mid-delay, the next
                // request waits until setBusy(true).
                _busy.first { it }
                try {
                    ensureSignedIn()
                    val status = connection.rpc<AudioGenerationStatus>(
                        "audio.wait",
                        sessionParams(state.value.job?.request?.operationId),
                    )
                    applyStatus(status)
                } catch (e: Exception) {
                    reportError(e)
                    // After a failed round the loop waits another 5000 ms on top of the 2500 ms
                    // delay, so retries come about 7.5 s apart.
                    delay(5000L)
                }
            }
        }
    }

    /**
     * supportedKinds is replaced and statusReceived set even when the status carries no job.
     */
    private suspend fun applyStatus(status: AudioGenerationStatus) {
        _state.update { it.copy(supportedKinds = status.supportedKinds) }
        statusReceived = true
        val job = status.job ?: return
        // A different operation, or no current job, counts as a reset. lastArtifacts, clip and
        // clipPath are then cleared so the previous audio is not kept.
        val reset = state.value.job?.request?.operationId != job.request.operationId
        if (reset) lastArtifacts = emptyList()
        _state.update {
            it.copy(
                job = job,
                statusText = statusLabel(job, strings),
                clip = if (reset) null else it.clip,
                clipPath = if (reset) null else it.clipPath,
            )
        }
        // Downloads only a non-empty list that differs from the last downloaded one. This runs
        // inline, so the caller and polling wait for it.
        if (job.artifacts.isNotEmpty() && lastArtifacts != job.artifacts) {
            fetchArtifacts(job)
        }
    }

    /**
     * downloading stays true for the whole download, and saveAudio refuses to run meanwhile.
     */
    private suspend fun fetchArtifacts(job: AudioGenerationJob) {
        _state.update { it.copy(downloading = true) }
        try {
            ensureSignedIn()
            val result = downloadArtifacts(
                job.artifacts,
                primaryFetch,
                fallbackFetch,
                { path, refs -> mirror.store(sessionId, path, refs) },
                strings.resolve(UiString.AUDIO_DOWNLOAD_MISMATCH),
            )
            // The first artifact supplies the clip. clipPath is looked up with getValue, which
            // throws if the path is missing, and that error is reported below.
            val artifact = job.artifacts.first()
            _state.update {
                it.copy(
                    statusText = statusLabel(job, strings),
                    clip = result.payloads.first(),
                    clipPath = result.paths.getValue(artifact.path),
                )
            }
            // Cached under the operation id so audioLoader can serve this clip without another
            // download.
            audioLoader.cache(
                job.operationId,
                ImageDeliverable(result.payloads.first(), artifact.path, artifact.mimeType),
            )
            // Recorded only after success, so after a failure the next status with the same list
            // tries again.
            lastArtifacts = job.artifacts
            if (result.usedFallback) {
                onComplete()
            }
        } catch (e: Exception) {
            // A download mismatch only evicts the cached entry, and no notice is shown. Other
            // errors are reported.
            if (isDownloadMismatch(e)) {
                audioLoader.evict(job.operationId)
            } else {
                reportError(e)
            }
        } finally {
            _state.update { it.copy(downloading = false) }
        }
    }

    /**
     * Rethrowing cancellation keeps the catch-all handlers from swallowing it. Other errors become
     * notices, with AUDIO_FAILED as the fallback text.
     */
    private fun reportError(e: Throwable) {
        if (e is CancellationException) throw e
        eventLogger.enqueue(ErrorMapper.fromRunFailure(e, source, UiString.AUDIO_FAILED), startedAt)
    }

    /**
     * Shows the given text as an error notice for source.
     */
    fun dismiss(text: String) {
        emitEvent(NoticeLevel.Error, Alert.Text(text))
    }

    /**
     * Description and lyrics are joined with a blank line, and null lyrics are left out. For
     * example, "calm" and "la la" give "calm", an empty line, then "la la".
     */
    private fun emitDraft(submitted: SongDraft) {
        onResult(listOfNotNull(submitted.description, submitted.lyrics).joinToString("\n\n"), submitted.references)
    }

    /**
     * Acts only while an interpretation is running. It cancels that job and hands the draft text
     * back.
     */
    fun cancelDraft() {
        if (!state.value.syncing) return
        val submitted = draft
        songJob?.cancel()
        songJob = null
        _state.update { it.copy(syncing = false) }
        draft = null
        if (submitted != null) emitDraft(submitted)
    }

    private fun showUnavailable() {
        emitEvent(NoticeLevel.Error, localizedAlert(UiString.AUDIO_UNAVAILABLE))
    }

    private fun emitEvent(level: NoticeLevel, alert: Alert) {
        eventLogger.enqueue(Notice(source, level, alert), startedAt)
    }

    /**
     * Cancelling the scope stops polling, attach, song and generation coroutines, and then notices
     * queued for source are cleared.
     */
    override fun onDestroy() {
        scope.cancel()
        eventLogger.clearQueue(source)
    }

    // Sends a JSON-RPC call, turns an error reply into an ApiException and decodes the result.
    private suspend inline fun <reified T> AccountStateStore.rpc(method: String, params: JsonElement): T {
        // Each call gets a fresh id made of "rpc-" and a non-negative random long.
        val request = ClientJsonRpcRequest(
            method = method,
            params = params,
            id = "rpc-" + Random.nextLong(0L, Long.MAX_VALUE),
        )
        // postRpc sends the request, and then the boot header's value is passed to noteBootId
        // before the status check.
        val response = postRpc(method, request, true)
        noteBootId(response.headers["X-Sharpshooter-Boot"])
        response.checkStatus(this, method)
        // The body is parsed on the I/O dispatcher, and the error field is checked before the
        // result is decoded.
        val body = withContext(io()) { rpcJson().parseToJsonElement(response.bodyAsText()) }
        val envelope = rpcJson().decodeFromJsonElement(ClientJsonRpcResponse.serializer(), body)
        val error = envelope.error
        if (error != null) {
            // An unauthorized error calls onUnauthorized before the exception is built and thrown.
            if (ErrorCode.findByCodeOrRpcCode(error.errorCode, error.code) == ErrorCode.ERR_UNAUTHORIZED) {
                onUnauthorized()
            }
            val code = ErrorCode.findByCodeOrRpcCode(error.errorCode, error.code)
            // data comes from the raw JSON error object. It is null when absent or when the body
            // is not an object.
            val data = ((body as? JsonObject)?.get("error") as? JsonObject)?.get("data")
            val exception = ApiException(
                code,
                null,
                error.code,
                rpcErrorMessage(code, error.message, null, method, data),
                serverMessage = error.message,
                data = data,
            )
            // The exception is reported through the client before it is thrown to the caller.
            exception.report(this)
            throw exception
        }
        // A missing result is decoded from JsonNull, so a nullable T gets null, while a non-null T
        // fails to decode.
        return withContext(io()) { rpcJson().decodeFromJsonElement<T>(envelope.result ?: JsonNull) }
    }

    /**
     * A snapshot of the song inputs taken in interpretSong and reused on every interpretation
     * pass.
     */
    private data class SongDraft(
        val description: String,
        val lyrics: String?,
        val seconds: Int,
        val format: String,
        val references: List<String>,
        val material: String?,
    )
}
