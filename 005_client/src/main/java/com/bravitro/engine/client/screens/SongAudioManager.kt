/*
 * Runs one session's audio work over JSON-RPC: speech and music jobs ("audio.start"), status loads
 * and polling ("audio.wait"), abort, save, and song-brief interpretation ("audio.interpret"). The
 * UI reads one AudioJobState flow, and coroutines on Dispatchers.Main change it while response
 * parsing runs on defaultDispatcher. The song path runs generateSong, then runInterpretation, then
 * either a quiz (applyMetadata or reinterpret) or generateMusic, and then startAudio. Every status
 * goes through applyStatus, which records supported kinds, sets drained, downloads new artifacts
 * and feeds the PageCache. Most network steps call requireSignedIn before and after, so results
 * never cross to another account.
 */
package com.bravitro.engine.client.screens

import com.arkivanov.essenty.instancekeeper.InstanceKeeper
import com.bravitro.engine.api.json.EngineJson
import com.bravitro.engine.api.error.ErrorCode
import com.bravitro.engine.api.media.AudioGenerationJob
import com.bravitro.engine.api.media.AudioGenerationRequest
import com.bravitro.engine.api.media.AudioGenerationStatus
import com.bravitro.engine.api.media.AudioKind
import com.bravitro.engine.api.media.AudioRequestPolicy
import com.bravitro.engine.api.media.MediaArtifact
import com.bravitro.engine.api.media.SongBrief
import com.bravitro.engine.api.media.SongInterpretRequest
import com.bravitro.engine.api.quiz.QuizQuestionDto
import com.bravitro.engine.api.workflow.WorkflowModifiers
import com.bravitro.engine.client.findCountryCode
import com.bravitro.engine.client.getExplicitLanguage
import com.bravitro.engine.client.resolveOutputLanguage
import com.bravitro.engine.client.SettingsStore
import com.bravitro.engine.client.StorageKeys
import com.bravitro.engine.client.mirror.MirrorClient
import com.bravitro.engine.client.net.AccountStateStore
import com.bravitro.engine.client.net.ApiException
import com.bravitro.engine.client.net.BodyJsonReader
import com.bravitro.engine.client.net.ClientJsonRpcRequest
import com.bravitro.engine.client.net.ClientJsonRpcResponse
import com.bravitro.engine.client.net.checkResponse
import com.bravitro.engine.client.net.describeError
import com.bravitro.engine.client.net.dispatchWithRetry
import com.bravitro.engine.client.net.reportRefusal
import com.bravitro.engine.client.platform.defaultDispatcher
import com.bravitro.engine.client.privacy.AiPermissionDeclinedException
import com.bravitro.engine.client.strings.JobStatusText
import com.bravitro.engine.client.strings.StringResolver
import com.bravitro.engine.client.strings.UiText
import com.bravitro.engine.client.notice.BannerText
import com.bravitro.engine.client.notice.NoticeController
import com.bravitro.engine.client.notice.NoticeFactory
import com.bravitro.engine.client.notice.NoticeKind
import com.bravitro.engine.client.notice.UserNotice
import kotlin.random.Random
import kotlin.uuid.ExperimentalUuidApi
import kotlin.uuid.Uuid
import kotlinx.coroutines.CancellationException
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
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.put

/**
 * Runs audio generation for one session and tracks its state.
 */
class SongAudioManager(
    private val rpcClient: AccountStateStore,
    val sessionId: String,
    val songMirror: MirrorClient,
    private val lyricsProvider: suspend () -> String,
    private val titleProvider: suspend () -> String,
    private val onFinished: () -> Unit,
    private val stringResolver: StringResolver,
    private val notifier: NoticeController,
    private val channel: String,
    private val onSongReady: (description: String, references: List<String>) -> Unit,
) : InstanceKeeper.Instance {
    /** Notifier generation captured at creation; sent with every notice. */
    private val startTime = notifier.generation
    /**
     * SupervisorJob keeps one failed child from cancelling its siblings. onDestroy cancels the
     * whole scope, which also stops polling.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)
    /**
     * The account id is captured once at construction. If it is null, every requireSignedIn call
     * fails and no request is sent.
     */
    private val authToken = rpcClient.currentAccountId()
    /**
     * These settings supply the explicit language, the output language and the country for
     * requests.
     */
    private val settings = SettingsStore("engine", rpcClient.settings)
    /**
     * When there is no account this is null, so the voice text is neither restored nor persisted.
     */
    private val tokenKey = authToken?.let { StorageKeys.voiceAudioKey(it) }

    /** Voice text is restored from per-account storage. */
    private val _state =
        MutableStateFlow(
            AudioJobState(
                voice = tokenKey?.let { rpcClient.settings.getStringOrNull(it) }.orEmpty(),
            ),
        )
    val state: StateFlow<AudioJobState> = _state.asStateFlow()
    /**
     * startPolling cancels this job before it launches a new one, so at most one loop started by
     * startPolling runs at a time.
     */
    private var pollJob: Job? = null

    /** Polling pauses while this is `false`. */
    private val pollingAllowed = MutableStateFlow(true)
    /**
     * Holds the artifact list that was last downloaded. applyStatus compares against it to skip
     * repeat downloads and clears it when the operation id changes.
     */
    private var knownArtifacts: List<MediaArtifact> = emptyList()

    /** Media cache for finished operations. */
    val worker: PageCache =
        PageCache(
            scope = scope,
            readLocal = { names ->
                requireSignedIn()
                val media = fetchFirstAudio(names, lyricsProvider, titleProvider)
                requireSignedIn()
                media
            },
            awaitLookup = { operationId ->
                launchJob?.takeIf { it.isActive && (pendingText == null || pendingText == operationId) }?.join()
            },
            load = reload@{ operationId ->
                requireSignedIn()
                // The status is loaded for exactly this operation id, not for the job currently
                // shown.
                val response = rpcRoundTrip("audio.wait", buildParams(operationId))
                val status = withContext(defaultDispatcher, AudioStatusFetch(response))
                // Returns null unless the job is that same operation, has finished (is not active)
                // and has at least one artifact.
                val job =
                    status.job
                        ?.takeIf { it.operationId == operationId && !it.state.active && it.artifacts.isNotEmpty() }
                        ?: return@reload null
                // Checked again after the network call, so a result fetched for an account that
                // has since signed out is never used.
                requireSignedIn()
                // Only the first artifact becomes the cached MediaFile, although the job may hold
                // more.
                val artifact = job.artifacts.first()
                val snapshot =
                    syncArtifacts(
                        listOf(artifact),
                        lyricsProvider,
                        titleProvider,
                        MirrorSyncLambda(this@SongAudioManager),
                        stringResolver.resolve(UiText.AUDIO_DOWNLOAD_MISMATCH),
                    ) ?: return@reload null
                // pulled from syncArtifacts triggers onFinished; when it is false, the file is
                // still returned without that callback.
                if (snapshot.pulled) {
                    onFinished()
                }
                MediaFile(snapshot.bytes.first(), artifact.path, artifact.mimeType)
            },
        )

    /** Set once the first status has been applied. */
    private var drained = false
    /**
     * The status-load coroutine started by startPending. awaitLookup joins it only while it is
     * active and its key is null or matches the requested operation.
     */
    private var launchJob: Job? = null
    /**
     * The key of the last startPending call, which awaitAndSubmit reuses when it retries.
     */
    private var pendingText: String? = null
    /**
     * The song intent kept from generateSong until interpretation ends, or held through a quiz so
     * applyMetadata and reinterpret can reuse it.
     */
    private var draft: SongDraft? = null

    /**
     * Throws IllegalStateException (through error) with a localized message. The callers' catch
     * blocks pass it to reportFailure as a notice.
     */
    private fun requireSignedIn() {
        if (rpcClient.currentAccountId() != authToken || authToken == null) {
            error(stringResolver.resolve(UiText.SIGN_IN_AGAIN_TO_CONTINUE))
        }
    }

    /**
     * Cancels every launched coroutine and removes any notices still shown under this channel.
     */
    override fun onDestroy() {
        scope.cancel()
        notifier.dismissTag(channel)
    }

    /**
     * The value goes to pollingAllowed, not to the busy field of the state, so false pauses the
     * poll loop until true is passed again.
     */
    fun setBusy(value: Boolean) {
        pollingAllowed.value = value
    }

    /** Loads status unless it is already known or a load is running. */
    fun resumeIfIdle(key: String? = null) {
        // launchJob?.isActive != true also holds when no load was ever started. After the first
        // status is applied, this method does nothing.
        if (!drained && launchJob?.isActive != true) {
            startPending(key)
        }
    }

    private fun startPending(key: String?) {
        // pendingText is set before the launch, so awaitLookup can match it as soon as the job is
        // active. An earlier launchJob is not cancelled here, only replaced in the field.
        pendingText = key
        launchJob = scope.launch { awaitAudioStatus(key) }
    }

    /** Waits for the running status load, then loads status unless one has arrived. */
    private suspend fun awaitAndSubmit() {
        // Joins any load in flight. If that load applied a status, drained is true and no second
        // request is sent.
        launchJob?.takeIf { it.isActive }?.join()
        if (drained) return
        awaitAudioStatus(pendingText)
    }

    /** Waits for the status of [operationId] and records the outcome. */
    private suspend fun awaitAudioStatus(operationId: String? = null) {
        // On success, polling starts if the returned job is active. reportFailure rethrows
        // cancellation and turns every other exception into a notice.
        try {
            requireSignedIn()
            val response = rpcRoundTrip("audio.wait", buildParams(operationId))
            applyStatus(withContext(defaultDispatcher, AudioStatusPoll(response)))
            startPolling()
        } catch (e: Exception) {
            reportFailure(e)
        }
    }

    /** Stores the voice text for this account. */
    fun updateStoredText(value: String) {
        // The state is updated before the value is persisted, and the write happens only when
        // tokenKey exists.
        _state.update { it.copy(voice = value) }
        tokenKey?.let { rpcClient.settings.putString(it, value) }
    }

    /** Starts speech generation for [text] with the selected voice. */
    fun generateSpeech(
        text: String,
        format: String,
        languageTag: String?,
    ) {
        // A blank voice becomes null in the request. The text is truncated by AudioRequestPolicy,
        // and the language falls back to the explicit language in settings.
        val voiceName = state.value.voice.trim()
        val tidied = AudioRequestPolicy.truncateForSpeech(text)
        val tag = languageTag ?: getExplicitLanguage(settings)
        startAudio(
            AudioGenerationRequest(
                sessionId = sessionId,
                operationId = newOperationId(),
                kind = AudioKind.SPEECH,
                text = tidied,
                voice = voiceName.ifBlank { null },
                outputFormat = format,
                language = tag,
            ),
        )
    }

    /** Stores the song draft and starts interpreting it. */
    fun generateSong(
        text: String,
        key: String?,
        durationSeconds: Int,
        format: String,
        references: List<String> = emptyList(),
        material: String? = null,
    ) {
        // Calls made while busy, while interpreting or while a job is active are dropped silently,
        // without a notice.
        if (state.value.busy || state.value.songInterpreting) return
        val active = state.value.job
        if (active?.state?.active == true) return
        // Replaces any earlier draft. Blank lyrics become null, and references are deduplicated,
        // for example ["a","b","a"] becomes ["a","b"].
        draft =
            SongDraft(
                description = text,
                lyrics = key?.takeIf { it.isNotBlank() },
                seconds = durationSeconds,
                format = format,
                references = references.distinct(),
                material = material,
            )
        // Null metadata marks the first pass, the only one whose returned questions open a quiz.
        runInterpretation(null, emptyList())
    }

    /** Starts music generation for an interpreted brief. */
    fun generateMusic(
        description: String,
        key: String?,
        durationSeconds: Int,
        format: String,
        detailsToken: String? = null,
        onDone: () -> Unit = {},
    ) {
        // startAudio calls onDone only when starting fails with AiPermissionDeclinedException. The
        // description from the caller's draft travels as requestedText.
        startAudio(
            AudioGenerationRequest(
                sessionId = sessionId,
                operationId = newOperationId(),
                kind = AudioKind.MUSIC,
                text = description,
                lyrics = key?.takeIf { it.isNotBlank() },
                durationSeconds = durationSeconds,
                outputFormat = format,
                requestedText = detailsToken,
            ),
            onDone,
        )
    }

    /** Random operation id for a new request. */
    @OptIn(ExperimentalUuidApi::class)
    private fun newOperationId(): String = Uuid.random().toString()

    /** Reinterprets the draft with the given quiz answers. */
    fun applyMetadata(metadata: Map<String, String>) {
        // Without an open quiz this does nothing. The metadata is non-null, so a second round of
        // questions is ignored and music generation follows.
        val quiz = state.value.songQuiz ?: return
        runInterpretation(metadata, quiz.questions)
    }

    /** Reinterprets the draft without answers. */
    fun reinterpret() {
        // The empty map is non-null, so it also skips any further quiz.
        val quiz = state.value.songQuiz ?: return
        runInterpretation(emptyMap(), quiz.questions)
    }

    private fun runInterpretation(
        metadata: Map<String, String>?,
        questions: List<QuizQuestionDto>,
    ) {
        // Without a draft nothing happens, for example after a previous interpretation already
        // consumed it.
        val active = draft ?: return
        // The flag is set and the quiz is cleared before the coroutine starts, so the UI and
        // generateSong's guard see the change at once.
        _state.update { it.copy(songInterpreting = true, songQuiz = null) }
        notifier.dismissTag(channel)
        scope.launch {
            val request =
                SongInterpretRequest(
                    sessionId = sessionId,
                    description = active.description,
                    lyrics = active.lyrics,
                    answers = metadata,
                    questions = questions,
                    modifiers =
                        WorkflowModifiers(
                            language = resolveOutputLanguage(settings),
                            deviceCountry = findCountryCode(null),
                            country = findCountryCode(settings.getStringOrNull("settings_country")),
                        ),
                    references = active.references,
                    material = active.material,
                )
            val result =
                try {
                    // The request is built inside the coroutine, so the settings are read when it
                    // runs and not when the caller invokes this method.
                    requireSignedIn()
                    val response =
                        rpcRoundTrip(
                            "audio.interpret",
                            JSON.encodeToJsonElement(SongInterpretRequest.serializer(), request).jsonObject,
                        )
                    withContext(defaultDispatcher, SongBriefParser(response))
                } catch (e: Exception) {
                    // Declined permission skips music generation entirely and delivers the draft
                    // text through emitSongReady.
                    if (e is AiPermissionDeclinedException) {
                        // Declined: hand the draft over unrefined.
                        _state.update { it.copy(songInterpreting = false) }
                        draft = null
                        emitSongReady(active)
                        return@launch
                    }
                    // Cancellation resets the flag and rethrows, so the draft stays set.
                    if (e is CancellationException) {
                        _state.update { it.copy(songInterpreting = false) }
                        throw e
                    }
                    // Any other failure falls back to the draft's own text. The error message is
                    // kept as the note, which later triggers the unrefined notice.
                    SongBrief(
                        description = active.description,
                        lyrics = active.lyrics,
                        note = e.message,
                    )
                }
            // A quiz opens only on the first pass and only when questions came back. The draft is
            // kept for the follow-up call.
            if (metadata == null && result.questions.isNotEmpty()) {
                _state.update {
                    it.copy(
                        songInterpreting = false,
                        songQuiz =
                            QuizOverlayState.create(
                                phaseId = SONG_INTERPRET_TAG,
                                questions = result.questions,
                            ),
                    )
                }
                return@launch
            }
            _state.update { it.copy(songInterpreting = false) }
            draft = null
            // When the brief gives no duration, the draft's value is used, for example a null
            // duration with a 30-second draft gives 30.
            generateMusic(
                result.description,
                result.lyrics,
                result.durationSeconds ?: active.seconds,
                active.format,
                active.description,
            ) { emitSongReady(active) }
            // This runs right after generateMusic returns. startAudio works asynchronously, so the
            // notice can show before the job is started.
            if (result.note != null) {
                showNotice(NoticeKind.Info, BannerText.Resource(UiText.SONG_BRIEF_UNREFINED))
            }
        }
    }

    /** Records one quiz answer. */
    fun putDetail(
        id: String,
        value: String,
    ) {
        // Adds or overwrites the selection for id, for example ("q1" to "b") replaces an earlier
        // "a". With no quiz open, the state is unchanged.
        _state.update { state ->
            state.copy(songQuiz = state.songQuiz?.let { quiz -> quiz.copy(selections = quiz.selections + (id to value)) })
        }
    }

    /** Launches one generation operation. */
    private fun startAudio(
        request: AudioGenerationRequest,
        onDone: () -> Unit = {},
    ) {
        // Duplicate starts while busy or while a job is active are dropped without a notice.
        if (state.value.busy || state.value.job?.state?.active == true) return
        // Before the first status arrives, supportedKinds cannot be trusted, so that check is
        // deferred into the coroutine.
        if (drained && request.kind !in state.value.supportedKinds) {
            reportUnavailable()
            return
        }
        // A policy validation message is shown as plain error text, and no request is sent.
        AudioRequestPolicy.validationError(request)?.let { error ->
            showNotice(NoticeKind.Error, BannerText.Plain(error))
            return
        }

        // busy is set synchronously, so a second call made before the coroutine runs is rejected
        // by the guard above.
        notifier.dismissTag(channel)
        _state.update { it.copy(busy = true) }
        scope.launch {
            try {
                // An unknown kind first waits for or triggers a status load. If no status could be
                // applied, the load has already reported its error, so the method returns quietly.
                if (request.kind !in state.value.supportedKinds) {
                    awaitAndSubmit()
                    if (!drained) return@launch
                    if (request.kind !in state.value.supportedKinds) {
                        reportUnavailable()
                        return@launch
                    }
                }
                // A status loaded above may have revealed a running job, in which case no new
                // start is sent.
                val active = state.value.job
                if (active?.state?.active != true) {
                    // Setting pendingRequest and clearing the previous clip happen before the
                    // request is sent.
                    _state.update { it.copy(pendingRequest = request, clip = null, clipPath = null) }
                    requireSignedIn()
                    val response =
                        rpcRoundTrip(
                            "audio.start",
                            JSON.encodeToJsonElement(AudioGenerationRequest.serializer(), request).jsonObject,
                        )
                    applyStatus(withContext(defaultDispatcher, AudioStatusLoad(response)))
                    startPolling()
                }
            } catch (e: Exception) {
                if (e is AiPermissionDeclinedException) {
                    onDone()
                    return@launch
                }
                reportFailure(e)
                if (e !is CancellationException) {
                    awaitAudioStatus(request.operationId)
                }
            } finally {
                // Runs on every exit, including the early returns and cancellation, so busy is
                // never left set.
                _state.update { it.copy(pendingRequest = null, busy = false) }
            }
        }
    }

    /**
     * Defaults to the current job's operation id and does nothing when there is none. The busy
     * flag is not touched, and polling is not restarted here.
     */
    fun abortAudio(operationId: String? = state.value.job?.request?.operationId) {
        if (operationId == null) return
        scope.launch {
            try {
                requireSignedIn()
                val response = rpcRoundTrip("audio.abort", buildParams(operationId))
                applyStatus(withContext(defaultDispatcher, AudioStatusQuery(response)))
            } catch (e: Exception) {
                reportFailure(e)
            }
        }
    }

    /**
     * Needs a current job and is refused while busy or while artifacts are syncing. Polling
     * restarts only if the returned job is active.
     */
    fun saveCurrent() {
        val operation = state.value.job?.request?.operationId ?: return
        if (state.value.busy || state.value.syncing) return
        _state.update { it.copy(busy = true) }
        scope.launch {
            try {
                requireSignedIn()
                val response = rpcRoundTrip("audio.save", buildParams(operation))
                applyStatus(withContext(defaultDispatcher, AudioStatusRefresh(response)))
                startPolling()
            } catch (e: Exception) {
                reportFailure(e)
            } finally {
                _state.update { it.copy(busy = false) }
            }
        }
    }

    /** Starts a status load for [key]. */
    fun restartWith(key: String) {
        // Unlike resumeIfIdle, this ignores drained and any running load, so it always sends a new
        // request.
        startPending(key)
    }

    /** Builds audio JSON-RPC parameters for one optional [operationId]. */
    private fun buildParams(operationId: String?): JsonObject =
        buildJsonObject {
            put("session_id", sessionId)
            // With a null id only the session is sent, for example {"session_id":"s1"}.
            operationId?.let { put("operation_id", it) }
        }

    /** Applies fetched status to state and artifact cache. */
    private suspend fun applyStatus(result: AudioGenerationStatus) {
        // supportedKinds is updated and drained is set even when the response carries no job.
        _state.update { it.copy(supportedKinds = result.supportedKinds) }
        drained = true
        val job = result.job ?: return
        // A missing previous job also counts as a change, because null never equals the new id.
        val changedOperation = state.value.job?.request?.operationId != job.request.operationId
        if (changedOperation) {
            knownArtifacts = emptyList()
        }
        _state.update {
            it.copy(
                job = job,
                jobNote = JobStatusText.describe(job, stringResolver),
                clip = if (changedOperation) null else it.clip,
                clipPath = if (changedOperation) null else it.clipPath,
            )
        }
        // A download happens only when the artifact list is non-empty and differs by list equality
        // from the last list that downloaded successfully.
        if (job.artifacts.isNotEmpty() && knownArtifacts != job.artifacts) {
            downloadArtifacts(job)
        }
    }

    /** Downloads the job's artifacts and caches the first one by operation. */
    private suspend fun downloadArtifacts(job: AudioGenerationJob) {
        // syncing blocks saveCurrent until the finally block clears it.
        _state.update { it.copy(syncing = true) }
        try {
            requireSignedIn()
            val snapshot =
                syncArtifacts(
                    job.artifacts,
                    lyricsProvider,
                    titleProvider,
                    { name, files -> songMirror.fetchFiles(sessionId, name, files) },
                    stringResolver.resolve(UiText.AUDIO_DOWNLOAD_MISMATCH),
                ) ?: return
            // getValue throws when the snapshot has no entry for the first artifact's path, and
            // that exception reaches the catch block below.
            val artifact = job.artifacts.first()
            _state.update {
                it.copy(
                    jobNote = JobStatusText.describe(job, stringResolver),
                    clip = snapshot.bytes.first(),
                    clipPath = snapshot.paths.getValue(artifact.path),
                )
            }
            worker.cachePage(job.operationId, MediaFile(snapshot.bytes.first(), artifact.path, artifact.mimeType))
            // The list is recorded only after success, so a failed download is retried on the next
            // applyStatus with the same artifacts.
            knownArtifacts = job.artifacts
            if (snapshot.pulled) {
                onFinished()
            }
        } catch (e: Exception) {
            // When isMirrorMissing matches, the cache entry is marked as loading instead of a
            // notice being shown.
            if (isMirrorMissing(e)) {
                worker.markLoading(job.operationId)
            } else {
                reportFailure(e)
            }
        } finally {
            _state.update { it.copy(syncing = false) }
        }
    }

    /** Polls until the active generation job stops. */
    private fun startPolling() {
        // The old loop is always cancelled, and no new loop starts when the current job is
        // inactive.
        pollJob?.cancel()
        if (state.value.job?.state?.active != true) return
        pollJob =
            scope.launch {
                while (true) {
                    val current = state.value.job
                    if (current?.state?.active != true) return@launch
                    // Polls every 2500 ms. A failure adds 5000 ms, so the next request comes about
                    // 7.5 s later.
                    delay(2500)
                    // Suspends here while pollingAllowed does not pass BooleanPassThrough; setBusy
                    // controls it.
                    pollingAllowed.first(BooleanPassThrough())
                    try {
                        requireSignedIn()
                        // The operation id is reread on each pass, so the loop follows whatever
                        // job applyStatus last stored.
                        val response = rpcRoundTrip("audio.wait", buildParams(state.value.job?.request?.operationId))
                        applyStatus(withContext(defaultDispatcher, AudioStatusGet(response)))
                    } catch (e: Exception) {
                        reportFailure(e)
                        delay(5000)
                    }
                }
            }
    }

    /** Records a non-cancellation failure. */
    private fun reportFailure(e: Throwable) {
        // Rethrowing keeps coroutine cancellation working for every catch block that calls this.
        if (e is CancellationException) throw e
        // Notices carry the channel key and the generation captured at construction.
        notifier.enqueue(
            NoticeFactory.fromException(
                e,
                key = channel,
                fallback = UiText.AUDIO_FAILED,
            ),
            startTime,
        )
    }

    /**
     * Shows a caller's message as a plain error notice on this channel.
     */
    fun reportError(message: String) {
        showNotice(NoticeKind.Error, BannerText.Plain(message))
    }

    /** Passes the draft's text and references on as a finished song. */
    private fun emitSongReady(song: SongDraft) {
        // Joins with a blank line and drops null lyrics, for example "Calm piano" with lyrics "La
        // la" gives "Calm piano\n\nLa la", and with no lyrics just "Calm piano".
        onSongReady(listOfNotNull(song.description, song.lyrics).joinToString("\n\n"), song.references)
    }

    /** Reports that the requested audio kind is unavailable. */
    private fun reportUnavailable() {
        showNotice(NoticeKind.Error, BannerText.Resource(UiText.AUDIO_UNAVAILABLE))
    }

    private fun showNotice(
        kind: NoticeKind,
        text: BannerText,
    ) {
        // Every notice from this class goes through here or reportFailure, always tagged with
        // channel, so onDestroy can dismiss them together.
        notifier.enqueue(UserNotice(channel, kind, text), startTime)
    }

    /** Performs one JSON-RPC audio request and validates the envelope. */
    private suspend fun rpcRoundTrip(
        method: String,
        params: JsonObject,
    ): ClientJsonRpcResponse {
        // The id is "rpc-" plus a random non-negative Long, for example "rpc-42".
        val request =
            ClientJsonRpcRequest(
                method = method,
                params = params,
                id = "rpc-${Random.nextLong(0, Long.MAX_VALUE)}",
            )
        val response = dispatchWithRetry(rpcClient, method, request, canRefresh = true)
        // bootId is overwritten from this header on every response, before the status check runs.
        rpcClient.bootId = response.headers["X-Sharpshooter-Boot"]
        checkResponse(response, rpcClient, method)
        val body = withContext(defaultDispatcher, BodyJsonReader(response))
        // The body is decoded with EngineJson's configuration, not with the companion JSON used
        // for encoding requests.
        val rpc = EngineJson.json().decodeFromJsonElement(ClientJsonRpcResponse.serializer(), body)
        rpc.error?.let { err ->
            if (ErrorCode.findByCodeOrRpcCode(err.errorCode, err.code) == ErrorCode.ERR_UNAUTHORIZED) {
                rpcClient.onSessionChanged()
            }
            val code = ErrorCode.findByCodeOrRpcCode(err.errorCode, err.code)
            // The raw error.data from the body is attached to the exception. It is null when the
            // body has no such object.
            val semantic = ((body as? JsonObject)?.get("error") as? JsonObject)?.get("data")
            val failure =
                ApiException(
                    errorCode = code,
                    httpStatus = null,
                    rpcCode = err.code,
                    message =
                        describeError(
                            code = code,
                            message = err.message,
                            httpStatus = null,
                            method = method,
                            data = semantic,
                        ),
                    serverMessage = err.message,
                    data = semantic,
                )
            // The refusal is reported to the store first, and then the same exception is thrown to
            // the caller's catch block.
            reportRefusal(failure, rpcClient)
            throw failure
        }
        return rpc
    }

    private companion object {
        /**
         * Used as the phaseId of the song-brief quiz.
         */
        const val SONG_INTERPRET_TAG = "song-interpret"
        /**
         * encodeDefaults sends request fields that still hold their default values, and
         * ignoreUnknownKeys tolerates extra fields when decoding.
         */
        val JSON = Json { ignoreUnknownKeys = true; encodeDefaults = true }
    }

    /** Song intent awaiting interpretation. */
    private data class SongDraft(
        val description: String,
        val lyrics: String?,
        val seconds: Int,
        val format: String,
        val references: List<String>,
        val material: String?,
    )
}
