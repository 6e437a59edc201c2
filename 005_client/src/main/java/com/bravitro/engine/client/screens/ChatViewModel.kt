package com.bravitro.engine.client.screens

import co.touchlab.kermit.Logger
import com.bravitro.engine.api.command.FollowUpSuggestion
import com.bravitro.engine.api.command.FollowUpSuggestions
import com.bravitro.engine.api.actions.Actions
import com.bravitro.engine.api.json.EngineJson
import com.bravitro.engine.api.session.AnswerCheck
import com.bravitro.engine.api.session.CheckContinueRequest
import com.bravitro.engine.api.session.CheckContinueResponse
import com.bravitro.engine.api.session.SessionListResponse
import com.bravitro.engine.api.workflow.EffortLevel
import com.bravitro.engine.api.workflow.SourceFileSelection
import com.bravitro.engine.api.workflow.WorkflowModifiers
import com.bravitro.engine.client.afk.AfkModeMonitor
import com.bravitro.engine.client.hints.PendingHint
import com.bravitro.engine.client.net.AccountStateStore
import com.bravitro.engine.client.net.ApiException
import com.bravitro.engine.client.net.StreamCursor
import com.bravitro.engine.client.net.StreamItem
import com.bravitro.engine.client.net.streamEvents
import com.bravitro.engine.client.net.callRpc
import com.bravitro.engine.client.net.checkResponse
import com.bravitro.engine.client.platform.backoffDelay
import com.bravitro.engine.client.strings.DefaultStrings
import com.bravitro.engine.client.strings.StringResolver
import com.bravitro.engine.client.strings.UiText
import com.bravitro.engine.core.state.WorkflowState
import io.ktor.client.call.body
import io.ktor.client.request.get
import io.ktor.client.request.parameter
import kotlin.jvm.internal.Ref
import kotlin.time.Clock
import kotlinx.collections.immutable.toImmutableList
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.flow.updateAndGet
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

/**
 * The live chat session: sends the composer's text as a run over the daemon's JSON-RPC, folds the
 * session's event stream (resumed with Last-Event-ID) into one [SessionDetailUiState], stops the
 * run and carries the picked effort level on every send.
 */
class ChatViewModel(
    internal val client: AccountStateStore,
    private val sessionId: String,
    scope: CoroutineScope,
    override val strings: StringResolver = DefaultStrings,
) : WorkflowController, ArtifactScreenController {
    /** The chat's work runs one piece at a time (the event routing's pacing shares its buffers), on the caller's scope. */
    internal val scope: CoroutineScope = scope.serial()

    // artifacts (SessionArtifactsKt): the run's artifacts poll, their save into the chat's bound folder
    // (its ProjectSession's) or app storage, and the mirror reflow whose failure (a local conflict) is shown.
    internal val sessionState: MutableStateFlow<SessionDetailUiState> get() = state
    internal val netClient: AccountStateStore get() = client
    internal val deliverablesFolder: String? get() = ProjectSession.of(this)?.getProjectPath()
    internal val mirrorClient: com.bravitro.engine.client.mirror.MirrorClient
        get() = checkNotNull(ProjectSession.of(this)) { "no project session for $sessionId" }.getMirrorClient()
    internal val sessionLabel: String? get() = state.value.title
    internal val storageScope: String get() = sessionId
    internal val storage by lazy { com.bravitro.engine.client.storage.ProjectStorage(scope, client.createDocumentStorage()) }

    /** No deliverable baseline is kept here: a differing local copy is kept, never overwritten. */
    internal val baselineStore: com.bravitro.engine.client.artifacts.BaselineStore? = null
    internal var syncJob: kotlinx.coroutines.Deferred<Boolean>? = null

    /** The finished run's artifacts fetch (launchArtifactSync) a next request waits for; null before the first. */
    internal fun pendingAnswerJob(): kotlinx.coroutines.Deferred<Boolean>? = syncJob
    internal var runHandle: GenerationToken? = null
    internal var pendingGeneration: Int? = null
    internal var localSaveFailureShown = false

    internal fun showBanner(text: com.bravitro.engine.client.notice.BannerText) {
        ProjectSession.of(this)?.emit(text)
    }

    internal fun showNotice(key: com.bravitro.engine.client.strings.UiText) =
        showBanner(com.bravitro.engine.client.notice.BannerText.Resource(key))

    /** The chat's folder key: its bound folder and its folder in app storage go by the session id. */
    internal fun folderPath(): String = sessionId

    /** Reads the chat's file view again from its bound folder and the mirror. */
    override fun refreshProjectFiles() {
        ProjectSession.of(this)?.refreshProjectFiles()
    }

    /** Stops following the session's event stream (connectEvents follows it again). */
    internal fun disconnect() {
        events?.cancel()
    }

    /** Binds the folder the user picked again as the chat's folder and refreshes the file view. */
    internal fun onReconnectFolder(path: String) {
        client.createDocumentStorage().bindFolder(sessionId, path)
        refreshProjectFiles()
    }

    /** Binds the chat to its folder in app storage (a bound folder stays) and refreshes the file view. */
    internal fun onUseDefaultFolder() {
        scope.launch {
            try {
                LocalFolderLoader(this@ChatViewModel)()
                refreshProjectFiles()
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                logger.w(e) { "the chat's folder in app storage could not be made" }
            }
        }
    }

    internal val logger = Logger.withTag("ChatViewModel")
    /** Holds the chat's state, stream cursor and run-history replay point (ChatStateUpdater's sessionController). */
    internal val coordinator = SessionViewModel(sessionId, projectName = null, readOnly = false)
    private val state = coordinator.sessionState
    private val composerText = MutableStateFlow("")
    private val sendInFlight = MutableStateFlow(false)
    private val effortLevel = MutableStateFlow<EffortLevel?>(null)
    // The first stream replays the session from its start, so a reopened chat shows what it held.
    private val cursor = coordinator.client.apply { value = "0" }
    private var events: Job? = null

    @Volatile
    private var lastEventAt: Long? = null

    fun uiState(): MutableStateFlow<SessionDetailUiState> = state
    fun scope(): CoroutineScope = scope
    fun logger(): Logger = logger
    fun client(): AccountStateStore = client
    fun sessionId(): String = sessionId
    fun strings(): StringResolver = strings
    fun composerText(): StateFlow<String> = composerText
    fun sendInFlight(): StateFlow<Boolean> = sendInFlight
    fun effortLevel(): StateFlow<EffortLevel?> = effortLevel

    /** Epoch milliseconds of the last event the stream delivered; null before the first. */
    fun lastEventAt(): Long? = lastEventAt

    fun setInput(text: String) {
        composerText.value = text
    }

    fun clearInput() {
        composerText.value = ""
    }

    /** A draft handed to this chat (a kept draft, a new chat's text) fills the composer, with its effort. */
    fun setDraft(draft: ChatDraftSubmission) {
        composerText.value = draft.prompt
        draft.modifiers?.effort?.let { effortLevel.value = it }
        // The draft's files (a new chat's from a redirect) are attached to its first message.
        if (draft.files.isNotEmpty()) onFilesPicked(draft.files)
    }

    fun releaseSend() {
        sendInFlight.value = false
    }

    /**
     * Shows the run as starting until its first event names a phase. The finished run shown before goes into the
     * chat's completed runs (withRunCompleted), which are saved with it, unless the run [goesOn] (a goal's next part).
     */
    fun beginRun(goesOn: Boolean = false) {
        val finished = !goesOn && state.value.let { it.isComplete || it.isFailed || it.isDeclined }
        state.update {
            (if (goesOn) it else it.withRunCompleted()).copy(
                currentPhase = WorkflowState.StartingState.name,
                isComplete = false,
                isFailed = false,
                isDeclined = false,
                runGeneration = it.runGeneration + 1,
                followUps = null,
            )
        }
        if (finished) saveCompletedRuns()
    }

    /** Saves the chat's completed runs (RunHistorySaver) once its saved history is read, as [persistCompletedRun] saves its current run. */
    private fun saveCompletedRuns() {
        val store = runHistory ?: return
        val session = ProjectSession.of(this) ?: return
        val s = state.value
        if (!s.isPersistable || historyUnavailable || savedHistory != null || !coordinator.completion().isCompleted) return
        val replay = CurrentRunReplay(s.requestText, coordinator.runId() ?: coordinator.resumeEventId(), s.manualRunEffort, s.heldNotes)
        scope.launch(kotlinx.coroutines.Dispatchers.IO, block = RunHistorySaver(store, s, replay, coordinator.pendingKey(), session))
    }

    /**
     * Reads the chat's title as the daemon lists it (among its newest 100 chats): as the chat opens (renamed or
     * not) and as a run settles (a title the daemon made from the first request).
     */
    private fun readTitle() {
        scope.launch {
            try {
                val response = client.httpClient.get("/v1/sessions") { parameter("limit", 100) }
                checkResponse(response, client, "chat title").body<SessionListResponse>().sessions.firstOrNull { it.sessionId == sessionId }
                    ?.title?.let { title -> state.update { it.copy(title = title) } }
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                logger.w { "chat title not read: ${e::class.simpleName}" }
            }
        }
    }

    /** The deepest level the signed-in account's plan allows (its max speed); null when none is known. */
    fun effortCap(): EffortLevel? = client.effortLevel.value?.takeIf { it.first == client.currentAccountId() }?.second

    /** The effort level sent with the next runs (never past [effortCap]); null lets the server choose. */
    override fun onSelectEffort(level: EffortLevel?) {
        effortLevel.value = level
    }

    /**
     * Sends [text] as [command] (`r` replies into the session, any other name starts that command)
     * with the picked effort level. Blank text and a second send while one is in flight are not
     * sent. A refusal ends the send and shows its message as the run's failure. The caller shows
     * the run as starting first ([beginRun]). A send [intentConfirmed] runs past the daemon's redirect; one the
     * daemon redirects parks its offer ([showIntentRedirect]).
     */
    fun submitCommand(command: String, text: String, modifiers: WorkflowModifiers?, silent: Boolean, intentConfirmed: Boolean = false) {
        val prompt = text.trim()
        if (prompt.isEmpty() || !sendInFlight.compareAndSet(false, true)) return
        val sent = (modifiers ?: WorkflowModifiers()).let { it.copy(effort = (it.effort ?: effortLevel.value)?.atMost(effortCap())) }
        val method = if (command == "r") "command.reply" else "command.execute"
        val sendId = randomUuid()
        // The files attached for this message go with it (source_files); they are dropped once it is sent.
        val attached = SourceFileSelection(paths = state.value.attachedFiles)
        // A new chat's first send is handed off (NewChatHandOff): its words stay on disk until the daemon takes it.
        val firstSend = command != "r" && state.value.messageHistory.isEmpty() && state.value.completedRuns.isEmpty()
        state.update { it.copy(quietSend = silent, requestText = prompt) }
        if (events?.isActive != true) connectEvents()
        scope.launch {
            val handOff = if (firstSend) NewChatHandOff(client, sessionId, sendId, prompt) else null
            var taken = false
            try {
                // The turn works on the session's mirror: what changed in the chat's project folder goes up first.
                ProjectSession.of(this@ChatViewModel)?.let { SyncClient.ensureProjectFolder(it, method, false) }
                if (command == "r") {
                    // A follow-up goes out through the first-commit reply send (ChatSendCoordinator.sendReply):
                    // a note queued for a running run, a redirect offer, or the next run.
                    if (!sendReply(prompt, attached, intentConfirmed, sendId = sendId)) return@launch
                } else {
                    // A new command goes out through the first-commit command.execute send.
                    val pending = PendingSend(prompt, false, command, prompt, cursor.value, Clock.System.now().toEpochMilliseconds(), sendId)
                    val execute = CommandExecutor(
                        this@ChatViewModel, Ref.ObjectRef(), pending, PendingHint.start(scope, prompt),
                        command, prompt, attached, intentConfirmed, false, false, sent,
                    )
                    val response = if (handOff == null) executeInFolder(execute) else sendFirst(handOff, ChatDraftSubmission(command, prompt, sent, false, false, emptyList())) { executeInFolder(execute) }
                    if (response.isRedirect()) {
                        if (!showIntentRedirect(this@ChatViewModel, response.redirect!!, prompt, !state.value.hasLiveRun(), attached)) return@launch
                    } else if (!response.isAccepted()) {
                        ChatStateUpdater.applyResponse(this@ChatViewModel, response.status, response.result, response.error)
                        handOff?.let { wordsBack(it) }
                        return@launch
                    }
                    taken = true
                }
                clearInput()
                state.update { it.copy(attachedFiles = it.attachedFiles - attached.paths.toSet()) }
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                logger.w { "$method failed: ${(e as? ApiException)?.errorCode?.code ?: e::class.simpleName}" }
                state.update { it.copy(isFailed = true, failureUserMessage = e.message) }
                handOff?.let { wordsBack(it) }
            } finally {
                // Taken by the daemon: the saved copy goes; else it stays on disk for the chat opened again.
                handOff?.let { if (taken) com.bravitro.engine.client.screens.chats.YieldSendReference(it)() else it.close() }
                releaseSend()
            }
        }
    }

    /**
     * Sends [execute]; refused for want of the project folder on the daemon, it seeds the folder to the mirror once and
     * goes again with the same params, as a reply does ([sendReply]).
     */
    private suspend fun executeInFolder(execute: CommandExecutor): com.bravitro.engine.api.workflow.CommandExecuteResponse = try {
        execute(client.bootId.orEmpty())
    } catch (e: ApiException) {
        if (e.errorCode != com.bravitro.engine.api.error.ErrorCode.ERR_PROJECT_FOLDER_REQUIRED ||
            ProjectSession.of(this)?.let { SyncClient.ensureProjectFolder(it, "execute", false) } != true) throw e
        execute(client.bootId.orEmpty())
    }

    /**
     * Sends a new chat's first [submission] through [send]: a copy is saved first, and a send with no
     * request of it gone to the daemon 10 s after Send fails ([SendWatchdogScope]).
     */
    private suspend fun <T> sendFirst(handOff: NewChatHandOff, submission: ChatDraftSubmission, send: suspend () -> T): T {
        handOff.sendUnconfirmed(submission)
        // The AI permission the send waits on is asked first: the watch times the send, not the user's answer.
        if (com.bravitro.engine.client.privacy.AiPermissionGate.isGated("command.execute")) client.authManager.requestPermission(client.currentAccountId())
        val request = com.bravitro.engine.client.net.PendingRequest()
        var result: T? = null
        kotlinx.coroutines.withContext(request) {
            kotlinx.coroutines.coroutineScope { SendWatchdogScope({ result = send() }, request, this@ChatViewModel).runWith(this) }
        }
        @Suppress("UNCHECKED_CAST")
        return result as T
    }

    /** The first send was not taken: it is no longer in flight, and its saved words go back into an empty composer. */
    private fun wordsBack(handOff: NewChatHandOff) {
        com.bravitro.engine.client.screens.chats.ReleaseSendReference(handOff)()
        restoreSavedSend()
    }

    /** A send saved for this chat and no longer in flight (a crash, a quit, a failed send) comes back into an empty composer. */
    private fun restoreSavedSend() {
        val send = try {
            val (key, json) = client.sendQueue.saved(sessionId) ?: return
            if (PendingHandOffRegistry.registered.any { com.bravitro.engine.client.StorageKeys.handOffSendKey(sessionId, it) == key }) return
            EngineJson.json.decodeFromString(UnconfirmedSend.serializer(), json)
        } catch (e: Exception) {
            logger.w { "a saved send could not be read: ${e::class.simpleName}" }
            return
        }
        if (restoreSend(send)) send.effort?.let { effortLevel.value = it }
    }

    init {
        restoreSavedSend()
        readTitle()
        // The agent's commands as the daemon lists them (the command menu, a command's effort floor, a redirect's command).
        scope.launch {
            try {
                val listed = com.bravitro.engine.client.net.ClientJsonRpcResponse(result = callRpc<JsonElement>(client, "command.list"))
                val commands = kotlinx.coroutines.withContext(kotlinx.coroutines.Dispatchers.Default, com.bravitro.engine.client.net.CommandsListParser(listed)).commands
                state.update { it.copy(commands = commands.toImmutableList()) }
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                logger.w { "command.list failed: ${(e as? ApiException)?.errorCode?.code ?: e::class.simpleName}" }
            }
        }
    }

    /** Asks the daemon to stop the session's run; the stream then reports how it ended. */
    override fun onAbort() {
        scope.launch {
            try {
                callRpc<JsonElement>(client, "workflow.abort", buildJsonObject { put("session_id", sessionId) })
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                logger.w { "workflow.abort failed: ${(e as? ApiException)?.errorCode?.code ?: e::class.simpleName}" }
                state.update { it.copy(failureUserMessage = e.message) }
            }
        }
    }

    /**
     * Sends the answers to the shown quiz of [phaseId] (workflow.resume, [QuizAnswerSubmitter]); the
     * card hides while they are sent and the stream then goes on with the run. A quiz left with a
     * required question unanswered, or one the stream has replaced, is not sent.
     */
    fun submitQuiz(phaseId: String, answers: Map<String, String>) {
        if (events?.isActive != true) connectEvents()
        com.bravitro.engine.client.screens.submitQuiz(this, phaseId, answers, autoAnswered = false)
    }

    // quiz answers (QuizSubmitter): a send of answers holds the chat busy; auto-answers go through the gate
    @Volatile
    private var loading = false
    internal val quizGate = QuizGate(scope)

    internal fun setLoading(busy: Boolean) {
        loading = busy
    }

    /** True while answers are being sent. */
    internal fun isStopped(): Boolean = loading

    /** True once the chat's scope has ended (its route left). */
    internal fun isClosed(): Boolean = !scope.isActive

    /** The per-message file limit the attach pickers and drops enforce: the plan's band the bootstrap named, else the free band. */
    override fun fileLimitBand(): com.bravitro.engine.api.workspace.FileLimitBand =
        client.bootstrap.value?.second?.fileLimits ?: com.bravitro.engine.api.workspace.PlanLimits.freeBand

    /**
     * Writes picked or dropped files into the chat's folder (its folder in app storage when none is
     * bound) and attaches what was written to the next message; what was left out is told.
     */
    override fun onFilesPicked(picked: List<PickedFile>) {
        scope.launch {
            capturingImages.value = true
            try {
                val folder = ensureLocalProjectFolder()
                val result = com.bravitro.engine.client.mirror.importFiles(com.bravitro.engine.client.mirror.MirrorClient2(), folder, picked, fileLimitBand())
                state.update { it.copy(attachedFiles = (it.attachedFiles + result.imported).distinct()) }
                if (result.skipped.isNotEmpty()) showBanner(com.bravitro.engine.client.notice.BannerText.Plain(result.summarize(strings)))
                refreshProjectFiles()
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                logger.w(e) { "picked files could not be attached" }
            } finally {
                capturingImages.value = false
            }
        }
    }

    /** The chat's bound folder; its folder in app storage is made and bound when none is. */
    suspend fun ensureLocalProjectFolder(): String = deliverablesFolder ?: LocalFolderLoader(this)()

    /** The key the chat's folders go by in storage ([folderPath]). */
    internal val workspaceId: String get() = folderPath()

    /** Drops the files attached for the next message. */
    internal fun resetAttachments() {
        state.update { it.copy(attachedFiles = emptyList()) }
    }

    /** Puts [text] back into the composer with [paths] attached for the next message. */
    internal fun returnToComposer(text: String, paths: List<String>) {
        setInput(text)
        state.update { it.copy(attachedFiles = paths) }
    }

    /**
     * The goal offer's answer: "goal_accept" asks the daemon to go on toward the goal
     * ([GoalConsentRequest]: command.execute with goal consent, the run's command and request, the
     * picked effort); anything else dismisses it.
     */
    fun onGoalConsentAction(action: String?) {
        val s = state.value
        if (action != "goal_accept" || s.goalProgress == null) {
            state.update { it.copy(answerQuestion = null) }
            return
        }
        beginRun(goesOn = true)
        inFlight.value = true
        if (events?.isActive != true) connectEvents()
        scope.launch(block = GoalConsentRequest(this, s.goalProgress))
    }

    /** Asks once per answer for follow-up suggestions (followup.suggest); they show under it. */
    private fun loadFollowUps(answerKey: Int) {
        state.update { it.copy(followUps = FollowUpOffer(answerKey)) }
        scope.launch {
            val offer = try {
                callRpc<FollowUpSuggestions>(client, "followup.suggest", buildJsonObject { put("session_id", sessionId) })
                    .let { FollowUpOffer(answerKey, it.suggestions.take(FollowUpSuggestions.MAX), loading = false) }
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                logger.w { "followup.suggest failed: ${(e as? ApiException)?.errorCode?.code ?: e::class.simpleName}" }
                FollowUpOffer(answerKey, loading = false)
            }
            state.update { if (it.followUps?.answerKey == answerKey) it.copy(followUps = offer) else it }
        }
    }

    /** A picked follow-up runs its text as its command in this chat. */
    fun sendFollowUp(suggestion: FollowUpSuggestion) {
        beginRun()
        submitCommand(suggestion.command, suggestion.text, null, false)
    }

    /**
     * Follows the session's event stream, folding each event into the state. A reopened stream
     * resumes after the last event seen (Last-Event-ID); the first one replays the session from
     * its start, so a reopened chat shows what it held. A stream that fails reopens by itself.
     */
    fun connectEvents() {
        events?.cancel()
        events = scope.launch {
            // Shown open until the stream reports a failed connect (onBusyChange).
            onStreamFailures(0)
            try {
                streamEvents(client, sessionId, client::onSessionChanged, cursor, ::onStreamFailures).collect { item ->
                    // The events the stream started behind are in: what follows is live.
                    if (item is StreamItem.ReplayComplete) state.update { it.copy(replayDrained = true) }
                    if (item !is StreamItem.Event) return@collect
                    val event = item.event
                    item.id?.let { cursor.value = it }
                    lastEventAt = Clock.System.now().toEpochMilliseconds()
                    // The first-commit event routing (SessionEventRouter) folds it into the chat.
                    dispatchEvent(event)
                    ProjectSession.of(this@ChatViewModel)?.onEvent(event)
                    val now = state.value
                    val answered = now.messageHistory.size
                    if (now.isComplete && answered > 0 && now.followUps?.answerKey != answered) loadFollowUps(answered)
                }
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                logger.w(e) { "session stream ended" }
            } finally {
                state.update { it.copy(isConnected = false) }
            }
            // Not stopped here: the stream gave up reconnecting or the daemon refused it. It
            // reopens by itself after a growing pause (ChatReconnectTask).
            if (isActive) {
                state.update { it.copy(opening = LoadState.FAILED, reopening = false) }
                scope.launch(block = ChatReconnectTask(backoffDelay(reconnects++), this@ChatViewModel))
            }
        }
    }

    /**
     * The run's raw event log (the answer's time line): what reaches the reducer, but web sources and the
     * material-read, mirror and files-needed notices, capped at 200 with the oldest non-note events dropped first.
     */
    private fun SessionDetailUiState.withRawEvent(event: com.bravitro.engine.api.sse.SessionEvent): SessionDetailUiState =
        if (event.type in unloggedEvents) this
        else copy(rawEvents = (rawEvents + event).dropOldestNonNoteEvents(200).toImmutableList())

    private val unloggedEvents = setOf(
        com.bravitro.engine.api.sse.SessionEventType.WEB_SOURCES, com.bravitro.engine.api.sse.SessionEventType.MATERIAL_READ,
        com.bravitro.engine.api.sse.SessionEventType.MIRROR_DELETE, com.bravitro.engine.api.sse.SessionEventType.MIRROR_EDIT,
        com.bravitro.engine.api.sse.SessionEventType.FILES_NEEDED,
    )

    /** The stream's failed connects in a row: any shows the chat as dropped, none as open again. */
    private fun onStreamFailures(failures: Int) {
        if (failures > 0) {
            state.update { it.copy(isConnected = false, opening = LoadState.FAILED) }
            return
        }
        reconnects = 0
        state.update { it.copy(isConnected = true, connectionError = null, opening = LoadState.READY, reopening = false) }
    }

    // goal consent (GoalConsentRequest)
    /** The session's state, as the chat's request helpers read and update it. */
    val sessionFlow: MutableStateFlow<SessionDetailUiState> get() = state

    /** The command a consent names when no run of this chat has named one. */
    val defaultName: StateFlow<String> = MutableStateFlow("chat")

    /** The picked effort level within the plan's cap, as it stands now. */
    val defaultEffort: StateFlow<EffortLevel?> get() = MutableStateFlow(effortLevel.value?.atMost(effortCap()))

    /** True while a goal consent is being sent. */
    val inFlight = MutableStateFlow(false)

    fun authedClient(): AccountStateStore = client

    /** Drops the request that waited for the consent. */
    fun clearPending() {
        state.update { it.copy(pendingRequest = null) }
    }

    /** Shows a refusal the daemon explained (its rendered message) as the run's failure; false for any other error. */
    fun handleError(e: Exception): Boolean {
        if (e !is ApiException) return false
        logger.w { "request refused: ${e.errorCode?.code ?: e.rpcCode}" }
        state.update { it.copy(isFailed = true, failureUserMessage = e.message) }
        return true
    }

    /** Shows [fallback] as the run's failure for an error nothing explained. */
    fun reportError(e: Exception, fallback: UiText) {
        logger.w { "request failed: ${e::class.simpleName}" }
        state.update { it.copy(isFailed = true, failureUserMessage = strings.resolve(fallback)) }
    }

    // the command.execute send (CommandExecutor)
    @Volatile
    private var dispatchAt: Long? = null

    /** When the last send was dispatched (epoch milliseconds); null before the first. */
    fun pendingDispatchAt(): Long? = dispatchAt

    /** Records that a send ([sendId]) is being dispatched now, before its request is built. */
    fun markSendAttempt(sendId: String?) {
        dispatchAt = Clock.System.now().toEpochMilliseconds()
        logger.d { "send dispatched: ${sendId ?: "new"}" }
    }

    /** Writes the send's keep-in-chat flag, only when set. */
    fun writeFlags(params: kotlinx.serialization.json.JsonObjectBuilder, keepInChat: Boolean) {
        if (keepInChat) params.put(com.bravitro.engine.api.command.CommandHelpers.KEEP_IN_CHAT, true)
    }

    // reopening by itself (ChatReconnectTask)
    private var reconnects = 0

    fun networkMonitor(): NetworkMonitor = NetworkMonitor

    /** How many times in a row the stream has failed since it last opened. */
    fun reconnectAttempts(): Int = reconnects

    /**
     * Opens the session's stream again; it resumes after the last event seen. Unless [quiet], the
     * chat shows as opening meanwhile. No request waits here to be sent again ([autoSend]): a
     * send that failed has already shown its failure.
     */
    fun reopenChat(autoSend: Boolean, quiet: Boolean) {
        if (!quiet) state.update { it.copy(opening = LoadState.LOADING) }
        connectEvents()
    }

    // the session screen's controller (WorkflowController): its buttons, cards and composer act through these
    /** Where back leads (the screen's own back action) and where the chat opens another screen (the nav host's). */
    internal var backAction: () -> Unit = {}
    internal var navigate: (com.bravitro.engine.client.nav.Routes) -> Unit = {}

    override fun onBack() = backAction()

    override fun reconnect() = reopenChat(autoSend = false, quiet = false)

    /** Follows the session's stream again when it has stopped. */
    override fun onResume() {
        if (events?.isActive != true) connectEvents()
    }

    /** Sends the request of the last run again, as a reply once the chat has answered, else as the command it ran. */
    override fun onRetry() {
        val s = state.value
        val request = s.requestText ?: return
        val answered = s.messageHistory.isNotEmpty() || s.completedRuns.isNotEmpty()
        beginRun()
        submitCommand(if (answered) "r" else s.sentCommand ?: defaultName.value, request, null, false)
    }

    /** Registers this device as the verify executor again at once (the manual retry of a parked request). */
    override fun onRetryExecutor() {
        ProjectSession.of(this)?.let { registerExecutor(it, force = true) }
    }

    override fun onDismissFailure() {
        state.update { it.copy(failureUserMessage = null, failureDetail = null, showFailureWall = false) }
    }

    override fun onDismissRedirect() {
        state.update { it.copy(redirectOffer = null, declineRedirect = null) }
    }

    override fun onDiscardStopped() {
        state.update { it.copy(stoppedPhase = null, stoppedMessage = null) }
    }

    override fun onRejectArtifacts() {
        state.update { it.copy(artifacts = null) }
    }

    override fun onCancelWorkspaceSeed() {
        state.update { it.copy(isSeedingWorkspace = false, uploadProgress = null) }
    }

    override fun onNavigateToSettings() = navigate(com.bravitro.engine.client.nav.Routes.Settings)

    override fun onScreenClose() = disconnect()

    override fun onScreenDisposed() = disconnect()

    /** An active screen follows the session's stream; an inactive one stops following it. */
    override fun setActive(active: Boolean) = if (active) onResume() else disconnect()

    /** The account's away mode as the session's top bar shows it (afk.status / afk.setMode); a fixture sets it. */
    internal val awayState = MutableStateFlow(false)
    fun awayMode(): StateFlow<Boolean> = awayState

    /**
     * Asks the daemon for the away mode (afk.status) and follows it (AfkModeMonitor) into [awayMode]
     * while the caller runs. A view model whose scope has ended reaches no daemon and keeps its own.
     */
    internal suspend fun followAwayMode() {
        if (!scope.isActive) return
        try {
            client.awaitReady()
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            logger.w { "afk.status failed: ${(e as? ApiException)?.errorCode?.code ?: e::class.simpleName}" }
        }
        AfkModeMonitor.afkModeStatus.collect { status -> status?.let { awayState.value = it.isActive } }
    }

    /** Sets the account's away mode on the daemon (afk.setMode). */
    override fun onAfkToggle(enabled: Boolean) {
        scope.launch {
            try {
                client.setAwayMode(enabled)
                awayState.value = enabled
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                logger.w { "afk.setMode failed: ${(e as? ApiException)?.errorCode?.code ?: e::class.simpleName}" }
            }
        }
    }

    override fun onSendNote(note: String) {
        scope.launch(block = SendNoteCoroutine(this, note))
    }

    /** A note to the running session goes in as a reply. */
    override suspend fun sendNoteText(text: String) = submitCommand("r", text, null, false)

    override fun onQuizSelect(key: String, value: String) {
        state.update { s -> s.copy(quiz = s.quiz?.let { it.copy(selections = it.selections + (key to value)) }) }
    }

    override fun onAnswerQuestionSelect(key: String, value: String) {
        state.update { s -> s.copy(answerQuestion = s.answerQuestion?.let { it.copy(selections = it.selections + (key to value)) }) }
    }

    /**
     * The asked question's answer: the goal offer's is its consent ([onGoalConsentAction]); any other
     * question the run asks is answered as a quiz of its phase ([submitQuiz], workflow.resume).
     */
    override fun onAnswerQuestionSubmit(answers: Map<String, String>) {
        val question = state.value.answerQuestion?.takeIf { it.questions.singleOrNull()?.id != "goal_offer" }
            ?: return onGoalConsentAction(answers.values.singleOrNull())
        state.update { it.copy(answerQuestion = null, quiz = question) }
        submitQuiz(question.phaseId, answers)
    }

    override fun onOpenArtifact(artifactId: String) =
        navigate(com.bravitro.engine.client.nav.Routes.ArtifactDetail(artifactId, sessionId, state.value.projectName))

    /** The chat scrolls to the run holding that media (PendingJobSyncTask), then [finishReveal]. */
    override fun selectMediaJob(operationId: String) {
        state.update { it.copy(revealedMediaOperationId = operationId) }
    }

    /** The media a route names ([isImage]: a picture, else a song) is revealed in the chat ([selectMediaJob]). */
    fun setDraftSelection(id: String, isImage: Boolean) = selectMediaJob(id)

    override fun finishReveal() {
        state.update { it.copy(revealedMediaOperationId = null) }
    }

    /** The screen's shown flag; nothing in the session reads it. */
    @Volatile
    private var screenFlag = false

    override fun setFlag(value: Boolean) {
        screenFlag = value
    }

    /** Asks the sign-in owner to refresh the session (the cached token is dropped). */
    override fun signInAgain() = client.onSessionChanged()

    override fun openQueuedBehind(queueId: String) = navigate(com.bravitro.engine.client.nav.Routes.SessionDetail(queueId))

    /** Stops the run of the session queued behind this one. */
    override fun stopQueuedBehind(queueId: String) {
        scope.launch {
            try {
                callRpc<JsonElement>(client, "workflow.abort", buildJsonObject { put("session_id", queueId) })
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                logger.w { "workflow.abort failed: ${(e as? ApiException)?.errorCode?.code ?: e::class.simpleName}" }
            }
        }
    }

    override fun onPromptDraftChanged(text: String) = setInput(text)

    override val commandMenuOpen = MutableStateFlow(false)

    override fun getTitle(): String? = state.value.title

    override fun canSend(): Boolean = !state.value.readOnly && !sendInFlight.value

    /** With no command, the text replies into an answered chat and starts the chat's run otherwise ("go"). */
    override fun submit(text: String, command: String, modifiers: WorkflowModifiers, recordExchange: Boolean) {
        if (text.isBlank()) {
            if (command.isNotBlank()) setInput("/${command.removePrefix("/")} ")
            return
        }
        val answered = state.value.messageHistory.isNotEmpty() || state.value.completedRuns.isNotEmpty()
        val name = command.removePrefix("/").ifBlank { if (answered) "r" else com.bravitro.engine.api.command.ChatCommand.GO.wire }
        beginRun()
        submitCommand(name, text, modifiers, !recordExchange)
    }

    override val promptDraft: StateFlow<String> get() = composerText

    override fun showNotice(text: String) = showBanner(com.bravitro.engine.client.notice.BannerText.Plain(text))

    override fun launchWork(block: suspend CoroutineScope.() -> Unit) {
        scope.launch(block = block)
    }

    /** Runs a slash command line ("/name body") as its command in this chat. */
    override suspend fun handleCommand(command: String) {
        val parsed = com.bravitro.engine.api.command.CommandParser.parse(command) ?: return
        // A command that needs a prompt and has none is told, not sent (ChatSendCoordinator.commandInputError).
        commandInputError(this, parsed.command.wire, parsed.body)?.let { showNotice(it); return }
        beginRun()
        submitCommand(parsed.command.wire, parsed.body, null, false)
    }

    override fun detachFile(name: String) {
        state.update { it.copy(attachedFiles = it.attachedFiles - name) }
    }

    override fun dismissAndSend(path: String) {
        state.update { it.copy(attachedFiles = (it.attachedFiles + path).distinct()) }
    }

    override fun deleteProjectFile(path: String, option: ProjectFileAvailability) {
        val session = ProjectSession.of(this) ?: return
        scope.launch(block = FileDeleteLambda(option.alsoServer == true, option, session, path, option.fileName))
    }

    override fun launchDurable(block: suspend () -> Unit) {
        scope.launch { block() }
    }

    /** Attached files carry no picture role in this client. */
    override fun setAttachedRole(name: String, role: com.bravitro.engine.api.image.PictureRole?) = Unit

    override suspend fun attachedPictureBytes(name: String?): ByteArray? {
        if (name == null || name !in state.value.attachedFiles) return null
        val file = java.io.File(deliverablesFolder ?: return null, name)
        return kotlinx.coroutines.withContext(kotlinx.coroutines.Dispatchers.IO) { file.takeIf { it.isFile }?.readBytes() }
    }

    /** The session file in the chat's folder, fetched from the mirror first when it is not there. */
    override suspend fun resolvePath(path: String): String? {
        val folder = deliverablesFolder ?: return null
        val local = java.io.File(folder, path)
        if (!local.isFile) mirrorClient.fetchFiles(sessionId, folder, listOf(path))
        return local.takeIf { it.isFile }?.absolutePath
    }

    override val projectFolderPath: String? get() = deliverablesFolder

    /** Fetches the server-only file into the chat's folder (its row shows it downloading), says how that went, then reads the file list again. */
    override fun requestDownload(entry: FileEntry) {
        val folder = deliverablesFolder ?: return
        state.update { it.copy(downloadingPaths = it.downloadingPaths + entry.path) }
        scope.launch {
            val fetched = try {
                mirrorClient.fetchFiles(sessionId, folder, listOf(entry.path)) > 0
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                logger.w { "download of a chat file failed: ${e::class.simpleName}" }
                false
            } finally {
                state.update { it.copy(downloadingPaths = it.downloadingPaths - entry.path) }
            }
            val said = if (fetched) UiText.FILE_DOWNLOADED else UiText.FILE_DOWNLOAD_FAILED
            showBanner(com.bravitro.engine.client.notice.BannerText.Resource(said, listOf(entry.fileName)))
            refreshProjectFiles()
        }
    }

    override fun localFileAccess(path: String): Pair<String, String> {
        val file = deliverablesFolder?.let { java.io.File(it, path) } ?: java.io.File(path)
        return file.absolutePath to file.name
    }

    // the answer check's "check the rest" (check.continue, CheckRestRef): judges the claims the answer's first check did not reach
    private var checkRestJob: Job? = null

    /** Checks the rest of the shown answer's claims; the check that comes back replaces the answer's check. */
    fun onCheckRest() {
        if (state.value.answerCheck?.rest == null || checkRestJob?.isActive == true) return
        state.update { it.copy(checkRestInFlight = true) }
        checkRestJob = scope.launch {
            try {
                val params = EngineJson.json.encodeToJsonElement(CheckContinueRequest.serializer(), CheckContinueRequest(sessionId))
                val response = callRpc<CheckContinueResponse>(client, Actions.CHECK_CONTINUE, params)
                logger.i { "rest of the answer checked: judged=${response.judged}" }
                response.check?.let { check -> state.update { it.withLastAnswerCheck(check) } }
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                // The offer stays, so the check can be asked for again.
                logger.w { "check.continue failed: ${(e as? ApiException)?.errorCode?.code ?: e::class.simpleName}" }
            } finally {
                state.update { it.copy(checkRestInFlight = false) }
            }
        }
    }

    /** Stops waiting for the rest check; the answer keeps the check it had. */
    override fun onStopCheckRest() {
        checkRestJob?.cancel()
        state.update { it.copy(checkRestInFlight = false) }
    }

    /** The answer check of the last answer (its bubble's and the state's) becomes [check]. */
    private fun SessionDetailUiState.withLastAnswerCheck(check: AnswerCheck): SessionDetailUiState {
        val last = messageHistory.indexOfLast { it is SessionMessage.AssistantText }
        val history = if (last < 0) messageHistory else
            messageHistory.toMutableList().also { it[last] = (it[last] as SessionMessage.AssistantText).copy(check = check) }.toImmutableList()
        return copy(answerCheck = check, messageHistory = history)
    }
    // run history (ChatStateUpdater): the chat's saved runs and current run, kept per account on this device
    /** The account the chat's run history is bound to: the one signed in when the chat opened. */
    private val boundAccount: String? = client.currentAccountId()
    private val runHistory: com.bravitro.engine.client.screens.state.SessionRunHistoryStore? by lazy {
        boundAccount?.let { owner ->
            val key = com.bravitro.engine.client.StorageKeys.runHistoryKey(owner, sessionId)
            client.stateStore.openRunHistory(
                owner, sessionId, key,
                DraftStore(com.bravitro.engine.client.SettingsStore("engine", client.settings), key),
            ) { e -> logger.w { "run history unreadable: ${e::class.simpleName}" } }
        }
    }

    init {
        // The chat's saved run history comes back as it opens, once its account's snapshot access is
        // confirmed (ScreenStateStore.loadOwner at sign-in); nothing is saved before it is read.
        boundAccount?.let { owner ->
            scope.launch {
                client.stateStore.ownerState.first { it == owner }
                restoreHistory(this@ChatViewModel, null, null)
            }
        }
    }
    /** The history as it stood before a revising save; written back when that revision is refused. */
    private var savedHistory: SessionRunHistory? = null
    /** Set once the saved history could not be read: it is then never written over. */
    @Volatile
    private var historyUnavailable = false

    fun sessionController(): SessionViewModel = coordinator
    fun stateFlow(): MutableStateFlow<SessionDetailUiState> = state
    fun runHistoryStore(): com.bravitro.engine.client.screens.state.SessionRunHistoryStore? = runHistory
    fun boundAccountId(): String? = boundAccount
    fun accountProvider(): AccountStateStore = client
    fun savedHistory(): SessionRunHistory? = savedHistory
    fun setSavedHistory(history: SessionRunHistory?) {
        savedHistory = history
    }
    fun isHistoryLocked(): Boolean = historyUnavailable
    fun setHistoryUnavailable(unavailable: Boolean) {
        historyUnavailable = unavailable
    }
    fun showMessage(key: UiText) = showNotice(key)
    internal fun showNotice(text: com.bravitro.engine.client.notice.BannerText) = showBanner(text)

    /** Shows a notice of the [tag] kind ("history": the run history could not be read or saved). */
    fun reportError(tag: String, notice: com.bravitro.engine.client.notice.BannerText) {
        ProjectSession.of(this)?.postNotice(tag, notice)
    }

    /** Drops the request that waited for its command. */
    fun clearPendingCommand() = clearPending()

    // send coordination (ChatSendCoordinator, TopicMatchLambda)
    /** The chat's topic as the daemon last named it (session.artifacts); null before its artifacts are read. */
    fun topic(): String? = state.value.artifacts?.topic

    /** The notes the server queued for the running work; the ones its run did not use go on after it (sendLeftoverNotes). */
    private val queuedNotes: MutableSet<String> = java.util.Collections.synchronizedSet(mutableSetOf())
    fun sentNotes(): MutableSet<String> = queuedNotes

    /** Set while leftover notes are submitted as the next request. */
    @Volatile
    private var sendingLeftovers = false
    fun setSendingLeftovers(sending: Boolean) {
        sendingLeftovers = sending
    }

    /** The chat's settings (output language, country) that a reply carries. */
    internal fun settings(): com.bravitro.engine.client.SettingsStore = com.bravitro.engine.client.SettingsStore("engine", client.settings)

    /** The command replies run under: the one the chat's run was sent as, else the default. */
    fun selectedCommand(): String = state.value.sentCommand ?: defaultName.value

    /** The token of the send in flight ([prepareSend]). */
    @Volatile
    private var sendToken: String? = null
    fun setSendToken(token: String?) {
        sendToken = token
    }

    /** Readies the reply [prompt] with its token: its dispatch time is taken and the run's request becomes [prompt]. */
    fun prepareSend(shown: SessionDetailUiState, prompt: String, token: String, level: EffortLevel?) {
        sendToken = token
        markSendAttempt(null)
        logger.d { "reply prepared: live=${shown.hasLiveRun()} effort=${level?.name}" }
        state.update { it.withRequest(prompt) }
    }

    /** Set once a send opened a new run view, until that run's first event. */
    @Volatile
    private var runStarting = false
    fun setRunStarting(starting: Boolean) {
        runStarting = starting
    }

    fun setPendingDispatchAt(at: Long?) {
        dispatchAt = at
    }

    /** Shows what the daemon wrote to the chat meanwhile: the stream follows it again after the last event seen. */
    fun reloadHistory() {
        if (events?.isActive != true) connectEvents()
    }

    /** Puts the words of [send] back into an empty composer; false when the composer holds other words. */
    fun restoreSend(send: UnconfirmedSend): Boolean {
        if (composerText.value.isNotBlank() && composerText.value != send.text) return false
        setInput(send.text)
        return true
    }

    private val tracker = RunTracker()
    fun runTracker(): RunTracker = tracker

    /** The run the chat follows: its token (a new run gets a fresh one), the events seen for it and the stream's job. */
    inner class RunTracker {
        private val tokenSource = RunTokens()
        @Volatile
        private var runToken: String? = null
        private val seen: MutableSet<String> = java.util.Collections.synchronizedSet(mutableSetOf())

        fun tokens(): RunTokens = tokenSource
        fun runToken(): String? = runToken
        fun setRunToken(token: String?) {
            runToken = token
        }
        fun seenEvents(): MutableSet<String> = seen
        fun job(): Job? = events
        fun setJob(job: Job?) {
            events = job
        }
    }

    /** Run tokens, one fresh per call. */
    class RunTokens {
        private val last = java.util.concurrent.atomic.AtomicLong()
        fun next(): String = "run-${last.incrementAndGet()}"
    }

    // kept alive (ScreenCache): busy while the pictures and files picked for the next message are taken into the chat's folder
    private val capturingImages = MutableStateFlow(false)
    val isCapturingImages: StateFlow<Boolean> get() = capturingImages

    // event routing (SessionEventRouter): the stream's events paced, folded into the chat and its run's scoreboard
    private fun CoroutineScope.serial(): CoroutineScope {
        val dispatcher = coroutineContext[kotlin.coroutines.ContinuationInterceptor] as? kotlinx.coroutines.CoroutineDispatcher
        // The main (UI) dispatcher runs one thing at a time already.
        if (dispatcher == null || dispatcher is kotlinx.coroutines.MainCoroutineDispatcher) return this
        return CoroutineScope(coroutineContext + dispatcher.limitedParallelism(1))
    }

    internal val mutableState: MutableStateFlow<SessionDetailUiState> get() = state
    /** The run's phase scoreboard and clock, folded from the same events. */
    internal val mutablePanelState = MutableStateFlow(com.bravitro.engine.client.screens.state.SessionStatusState())
    /** The live run's latency steps, each timed once from its send. */
    internal val latency = LatencyMarks(logger) { dispatchAt }
    /** Live answer text not yet paced out, the answer event it belongs to, and whether its next chunk is the event's first. */
    internal val textBuffer = StringBuilder()
    internal var pendingEvent: com.bravitro.engine.api.sse.SessionEvent? = null
    internal var isPaused = false
    internal var startMark: kotlin.time.TimeMark?
        get() = coordinator.startMark
        set(value) {
            coordinator.startMark = value
        }
    /** The pacing of the answer text. */
    internal var saveJob: Job? = null
    /** The document-delta window and the delta it holds. */
    internal var loadJob: Job? = null
    internal var sessionEvent: com.bravitro.engine.api.sse.SessionEvent? = null
    /** When the chat last began to await the answer to its question (epoch milliseconds). */
    internal var lastSeenTime: Long? = null
    /** The session's name on the daemon and in its notifications. */
    internal val sessionName: String get() = sessionId

    /** Saves the run history of [state] (a queued follow-up's save keeps the history to restore: [continueSession]). */
    internal suspend fun saveRunHistory(
        state: SessionDetailUiState,
        originalInput: String,
        afterEventId: String?,
        effortLevel: EffortLevel?,
        continueSession: Boolean,
    ): Boolean = com.bravitro.engine.client.screens.saveRunHistory(this, state, originalInput, afterEventId, effortLevel, refreshOnly = continueSession)

    /** The queued follow-up [text] becomes the chat's request, and its title while it has none. */
    internal fun withSessionTitle(state: SessionDetailUiState, text: String, before: SessionDetailUiState): SessionDetailUiState =
        state.copy(requestText = text.ifBlank { before.requestText }, title = state.title ?: text.takeIf { it.isNotBlank() })

    /** Sends the follow-up queued behind the finished run as a reply. */
    internal fun dispatchQueuedFollowUp() {
        val text = state.value.queuedFollowUp
        state.update { it.copy(followUpDispatchPending = false, queuedFollowUp = null) }
        if (text.isNullOrBlank()) return
        beginRun()
        submitCommand("r", text, null, false)
    }

    /** A run stopped by its time limit goes on once: its request is sent again ([onRetry]). */
    internal fun resumeRun() = onRetry()

    /** Lets a send waiting for this run's completion go on ([completionHold]). */
    internal fun releaseCompletionHold() {
        completionHold?.complete(Unit)
        completionHold = null
    }
    internal var completionHold: kotlinx.coroutines.CompletableDeferred<Unit>? = null

    /** A live run finished: its follow-up suggestions are asked for. */
    internal fun onRunCompleted() {
        readTitle()
        val answered = state.value.messageHistory.size
        if (answered > 0 && state.value.followUps?.answerKey != answered) loadFollowUps(answered)
    }

    /** Saves the finished run's replay state (request, effort, held notes) to the chat's run history. */
    internal fun persistCompletedRun() = persistCurrentRun(this)

    /** Reads the chat's file view again once a live run moved on ([stopOnOpen]: it ended). */
    internal fun scheduleSync(stopOnOpen: Boolean = false) {
        logger.d { "file view refreshed (run ${if (stopOnOpen) "ended" else "moved on"})" }
        refreshProjectFiles()
    }

    /** Media of a finished run changed: the chat's file view shows the documents again. */
    internal fun recallOpenedDocuments() = refreshProjectFiles()
    // files drawer (ArtifactScreenController): the chat's files opened, attached, uploaded and removed from their rows
    override fun workspacePath(): String? = deliverablesFolder

    /** The song player the chat's songs list opened (SessionSongs hands it here while it shows). */
    override var audioSink: SongAudioManager? = null

    /** The chat's picture job (an IMAGE redirect draws through it; a picture row stops it); none without the chat's project session. */
    override val imageComponent: ImageGenerationController? get() = ProjectSession.of(this)?.let { pictureJob }

    /**
     * Made on first use over the chat's client and mirror, as the daily picture makes its own; its picture is kept in the
     * chat's bound folder, else in the chat's folder in app storage. It goes with the chat's scope.
     */
    private val pictureJob: ImageGenerationController by lazy {
        ImageGenerationController(
            rpcClient = client,
            sessionId = sessionId,
            mirror = mirrorClient,
            loadView = { deliverablesFolder ?: LocalFolderLoader(this)() },
            loadProjectId = { storage.resolveAbsolutePath(folderPath()) },
            onSessionChanged = ::setInput,
            onCancel = {},
            resources = strings,
            settings = settings(),
            // A request handed back (consent declined, a resubmit) goes to the composer with its pictures attached.
            onSelectImage = { text, references ->
                setInput(text)
                state.update { it.copy(attachedFiles = (it.attachedFiles + references).distinct()) }
            },
            onAddNoteChar = {},
            generationRecord = com.bravitro.engine.client.notice2.MediaGenerationRecord(),
            idleNudgeTextPrefix = "chat-picture",
            onPredictedJobCreated = {},
        ).also { controller -> scope.coroutineContext[Job]?.invokeOnCompletion { controller.onDestroy() } }
    }

    /** Opens the file's page (the artifact of that path). */
    override fun openFile(path: String) = onOpenArtifact(path)

    override fun attachFile(path: String) = dismissAndSend(path)

    /** Uploads the file from the chat's folder to the session's mirror, then reads the file list again. */
    override fun uploadNow(path: String) {
        val folder = deliverablesFolder ?: return
        scope.launch {
            try {
                mirrorClient.recordUpload(sessionId, folder, path)
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                logger.w { "upload of a chat file failed: ${e::class.simpleName}" }
                showBanner(com.bravitro.engine.client.notice.BannerText.Plain(e.message ?: strings.resolve(UiText.FILE_STATUS_NOT_UPLOADED)))
            }
            refreshProjectFiles()
        }
    }

    /** Deletes the file's server copy, and its copy on this device when [deleteLocal]. */
    override fun removeFile(path: String, deleteLocal: Boolean) {
        val session = ProjectSession.of(this) ?: return
        val file = state.value.projectFiles?.files?.firstOrNull { it.path == path } ?: ProjectFileAvailability(path, true, true)
        scope.launch(block = FileDeleteLambda(true, file.copy(local = file.local && deleteLocal), session, path, file.fileName))
    }

    // redirect offers (RedirectHandler, NewChatStarter): the offer card's run-anyway and its new chat
    /** Starts a new chat with a draft and opens it (the home's chat list, SubmitDraftRef); the nav host sets it. */
    internal var startChat: (suspend (ChatDraftSubmission) -> Unit)? = null

    /** The offer card's "run anyway": the offer's command runs here with the files sent with it, past the redirect ([runAnyway]). */
    fun onRunAnyway() {
        val offer = state.value.redirectOffer ?: return
        val session = ProjectSession.of(this) ?: return
        offer.files?.paths?.takeIf { it.isNotEmpty() }?.let { paths -> state.update { it.copy(attachedFiles = (it.attachedFiles + paths).distinct()) } }
        runAnyway(session, offer.redirect.runAnywayCommand, offer.prompt)
    }

    /** The offer card's "open" of a new chat: it starts with the request and the files sent with it ([NewChatStarter]). */
    fun onOpenNewChat() {
        val offer = state.value.redirectOffer?.takeIf { it.redirect.target == com.bravitro.engine.api.command.RedirectTarget.NEW_CHAT } ?: return
        val start = startChat ?: return
        scope.launch(block = NewChatStarter(offer.files?.paths.orEmpty(), this, start, offer, WorkflowModifiers(effort = effortLevel.value)))
    }

    /** The local copy of the chat file [path], fetched from the mirror first ([resolvePath]); fails when there is none. */
    internal suspend fun resolveMirrorPath(path: String): String = resolvePath(path) ?: throw java.io.FileNotFoundException(path)

    /** A failed action is logged and told as [message]. */
    internal fun reportFailure(e: Exception, message: UiText) {
        logger.w { "action failed: ${e::class.simpleName}" }
        showNotice(message)
    }

    /** The chat's kept redirect offer: the one its state shows. */
    internal var pendingOffer: RedirectOffer?
        get() = state.value.redirectOffer
        set(value) = state.update { it.copy(redirectOffer = value) }

    /** The files attached to the next message, as a source-file selection. */
    internal fun attachmentSource(): SourceFileSelection = SourceFileSelection(paths = state.value.attachedFiles)

    internal fun selectSourceFiles(selection: SourceFileSelection) {
        state.update { it.copy(attachedFiles = selection.paths) }
    }

    /** The topic the chat's file selection is for: the chat's own (each chat keeps its own selection). */
    internal val topicSelection: TopicSelection get() = TopicSelection(topic())

    internal data class TopicSelection(val topic: String?)
}
