package com.bravitro.engine.client.screens

import co.touchlab.kermit.Logger
import com.bravitro.engine.api.json.EngineJson
import com.bravitro.engine.api.sse.SessionEvent
import com.bravitro.engine.api.sse.SessionEventType
import com.bravitro.engine.client.chat.dispatch.SendRequest
import com.bravitro.engine.client.mirror.MirrorClient
import com.bravitro.engine.client.net.AccountStateStore
import com.bravitro.engine.client.notice.BannerText
import com.bravitro.engine.client.notice.NoticeController
import com.bravitro.engine.client.notice.NoticeKind
import com.bravitro.engine.client.notice.UserNotice
import com.bravitro.engine.client.storage.ProjectFolderBinding
import com.bravitro.engine.client.strings.StringResolver
import com.bravitro.engine.client.strings.UiText
import com.bravitro.engine.client.verify.VerifyCoordinator
import java.util.Collections
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.serialization.json.Json

/**
 * A chat session as this device's verify executor and file sync see it: the chat's [ChatViewModel],
 * the folder bound to [folderKey] (the mirrored project), the verifier and the session's
 * [MirrorClient]. Made when the chat opens; it registers the executor, fetches the files the mirror
 * holds that the folder lacks, and takes the chat's VERIFY_REQUEST (SyncStateResetter), FILES_NEEDED
 * and MIRROR_DELETE events (FileSyncScreen), and keeps its finished media in the folder (MediaResultKeeper).
 * Its file notices go to [notices].
 */
class ProjectSession(
    internal val chat: ChatViewModel,
    private val folders: ProjectFolderBinding,
    private val folderKey: String,
    private val projectName: String? = null,
    private val verifier: VerifyCoordinator = VerifyCoordinator(),
    private val mirrorClient: MirrorClient = MirrorClient(chat.client(), folders, folderKey, chat.strings()),
    private val notices: NoticeController? = null,
    private val onFinished: () -> Unit = {},
) {
    val scope: CoroutineScope get() = chat.scope()
    val strings: StringResolver get() = chat.strings()

    /** The executor's park message and its retry countdown. */
    val stateFlow = MutableStateFlow(ExecutorUiState())

    private val executor = ExecutorRecord()
    private var currentJob: Job? = null

    /** The chat's state: its file view, attachments and material reads. */
    val state: MutableStateFlow<SessionDetailUiState> get() = chat.uiState()

    /** Whether the session keeps a server mirror of its files. */
    val fileMirror: Boolean get() = state.value.workspaceAvailable

    /** Where the file sync state is shown, when something shows it. */
    var syncIndicator: SyncIndicator? = null
    internal val pendingRequests: MutableSet<String> = Collections.synchronizedSet(mutableSetOf())
    internal var missingFetchStarted = false

    /**
     * Copies the session's finished pictures and sounds from the mirror into the bound folder as
     * their generation events arrive; one still running is waited for (image.wait / audio.wait,
     * [MediaArtifactsWaiter]). Nothing is kept while no folder is bound.
     */
    val resultKeeper = MediaResultKeeper(
        scope, ::resolveProjectFolder, ::resolveProjectFolder,
        { folder, paths -> mirrorClient.fetchFiles(getSessionId(), folder, paths) },
        { kind, operationId -> MediaArtifactsWaiter(chat)(kind, operationId).orEmpty() },
        { isActive() && getProjectPath() != null }, {}, ::refreshProjectFiles,
    )

    init {
        synchronized(open) { open[chat] = this }
        // Forgotten with the chat: its scope ends when the chat's route leaves the stack.
        scope.coroutineContext[Job]?.invokeOnCompletion { synchronized(open) { open.remove(chat) } }
        registerExecutor(this)
        fetchMissingOnOpen()
    }

    fun isActive(): Boolean = scope.isActive
    fun getProjectPath(): String? = folders.resolveFolder(folderKey)
    fun getProjectName(): String? = projectName
    fun getSessionId(): String = chat.sessionId()
    fun getVerifier(): VerifyCoordinator = verifier
    fun getMirrorClient(): MirrorClient = mirrorClient
    fun getLogger(): Logger = chat.logger()
    fun getAccountStore(): AccountStateStore = chat.client()
    fun getJson(): Json = EngineJson.json
    fun getViewModel(): ExecutorRecord = executor
    fun getCurrentJob(): Job? = currentJob
    fun setCurrentJob(job: Job?) {
        currentJob = job
    }

    /** The bound folder; fails when none is bound. */
    fun resolveProjectFolder(): String = getProjectPath() ?: error("no project folder bound for $folderKey")

    /** Builds the file view again from the folder and the mirror. */
    suspend fun resync() {
        val files = scanProjectFiles()
        state.update { it.copy(projectFiles = files) }
    }

    /** Refreshes the file view (the files drawer's refresh). */
    fun refreshProjectFiles() {
        scope.launch { resync() }
    }

    fun emit(text: BannerText) {
        notices?.enqueue(UserNotice("engine.session.files", NoticeKind.Info, text))
    }

    // file deletes (FileDeleteLambda): the files attached to the next message, the delete's outcome
    /** The files attached to the next message. */
    fun openFiles(): com.bravitro.engine.api.workflow.SourceFileSelection =
        com.bravitro.engine.api.workflow.SourceFileSelection(paths = state.value.attachedFiles)

    /** Takes [path] off the files attached to the next message. */
    fun closeFile(path: String) {
        state.update { it.copy(attachedFiles = it.attachedFiles - path) }
    }

    /** An expired sign-in is handled by the sign-in flow (the client has dropped the session); nothing else is. */
    fun tryHandleError(error: Throwable): Boolean = error is com.bravitro.engine.client.net.SessionExpiredException

    /** Shows [message] for a failed file action; the error itself goes to the log. */
    fun showError(error: Throwable, fallback: UiText, message: BannerText) {
        getLogger().w(error) { "file action failed: ${error.message ?: strings.resolve(fallback)}" }
        emit(message)
    }

    fun showNotice(key: UiText, vararg args: Any) = emit(BannerText.Resource(key, args.toList()))

    // run history (RunHistorySaver, ChatStateUpdater): the replay point a save releases, the notice of a failed one
    fun logger(): Logger = getLogger()

    /** The chat's replay points: the run id a save records ([SessionViewModel.pendingKey]). */
    fun replayPoints(): SessionViewModel = chat.sessionController()

    /** Shows [text] as the session's [tag] notice ("history": its run history was not read or saved); it stays until dismissed. */
    fun postNotice(tag: String, text: BannerText) {
        notices?.enqueue(UserNotice("engine.session.$tag", NoticeKind.Error, text))
    }

    fun showMessage(message: BannerText) = emit(message)

    /** Takes down the session's notice ([emit]). */
    fun hideBanner() {
        notices?.dismissTag("engine.session.files")
    }

    // wind-down (SessionWindDown): the idle compaction timer and what runs once the session is wound down
    private var idleTimer: Job? = null
    fun idleJob(): Job? = idleTimer
    fun setIdleJob(job: Job?) {
        idleTimer = job
    }
    fun finishedCallback(): () -> Unit = onFinished

    /**
     * Hands the chat's verify requests to the executor, a generation still running to the results keeper, and a
     * replayed finish to the artifacts poll.
     * File requests, mirror edits, finished generations and finished runs (artifacts poll, idle compaction)
     * reach this session through the chat's event routing (SessionEventRouter).
     */
    fun onEvent(event: SessionEvent) {
        when (event.type) {
            SessionEventType.VERIFY_REQUEST -> handleVerifyRequest(this, event)
            // A replayed finish (a reopened chat) fetches its run's artifacts; the router fetches a live one's.
            SessionEventType.WORKFLOW_COMPLETE, SessionEventType.DONE -> if (!state.value.replayDrained) chat.launchArtifactSync()
            SessionEventType.IMAGE_GENERATION, SessionEventType.AUDIO_GENERATION ->
                (event.imageGeneration ?: event.audioGeneration)?.let { job ->
                    // A generation still running is waited for through the chat's job history.
                    if (job.state.active) resultKeeper.keepFinishedJobs(state.value.mediaJobs.filter { it.operationId == job.operationId })
                }
            else -> Unit
        }
    }

    // quiz answers (QuizAnswerSubmitter): the chat's busy flag, its run reloaded, its next auto-answer
    fun setBusy(busy: Boolean) = chat.setLoading(busy)
    fun refreshRun() = chat.connectEvents()
    fun autoAnswerQuiz() = com.bravitro.engine.client.screens.autoAnswerQuiz(chat)

    /**
     * Puts the bound folder on the mirror again ([SyncClient]) when the session's files expired;
     * false, starting nothing, when no folder is bound.
     */
    fun resyncWorkspace(label: String?, quiet: Boolean, expired: Boolean): Boolean {
        getProjectPath() ?: return false
        getLogger().i { "resync of the project folder (expired=$expired)" }
        scope.launch { SyncClient.ensureProjectFolder(this@ProjectSession, label ?: strings.resolve(UiText.RESUME), quiet) }
        return true
    }

    // redirect offers (RedirectHandler): the chat's composer, send, picture job and feed as the redirect handling reads them
    fun scope(): CoroutineScope = scope
    fun state(): MutableStateFlow<SessionDetailUiState> = state
    fun readComposer(): String = chat.composerText().value
    fun composerText(): StateFlow<String> = chat.composerText()
    fun setComposerText(text: String) = chat.setInput(text)
    fun sendInFlight(): StateFlow<Boolean> = chat.sendInFlight()
    fun isReadOnly(): Boolean = state.value.readOnly

    /** The daemon the chat's sends go to. */
    fun serverSeam(): AccountStateStore? = chat.client()

    /** The chat's picture job (its own ImageGenerationController). */
    fun imageLane(): ImageGenerationController? = chat.imageComponent

    /** The chat feed's tracker (its [PanelMode]). */
    private val feed = VisibleItemTracker()
    fun panel(): VisibleItemTracker = feed

    fun dismissRedirectOffer() = chat.onDismissRedirect()

    /** No run follows a parked offer: the send is let go and the run no longer shows as starting, so the pickers are free again. */
    fun unlockSelectors() {
        chat.releaseSend()
        state.update { if (it.showsWorkingPlaceholder()) it.copy(currentPhase = null) else it }
    }

    /** Sends [text] as [command] past the daemon's redirect (intent_confirmed); quiet unless [recordExchange]. */
    fun sendText(command: String, text: String, lineage: String?, recordExchange: Boolean, recordProse: Boolean) {
        chat.beginRun()
        chat.submitCommand(command, text, null, silent = !recordExchange, intentConfirmed = true)
    }

    /** Sends [request]: a prompt takes the redirect offer, and its command runs in this chat. */
    fun submit(request: SendRequest) = when (request) {
        is SendRequest.Prompt -> {
            dismissRedirectOffer()
            chat.beginRun()
            request.submission.run { chat.submitCommand(command, prompt, modifiers, silent = false, intentConfirmed = intentConfirmed) }
        }
    }

    /** Shows the file sync state: how many files stand in each upload status. */
    fun interface SyncIndicator {
        fun show(summary: Map<UploadStatus, Int>)
    }

    /**
     * What the executor keeps across requests: the last registration's fingerprint, the verify
     * jobs taken, the running ones, and the count of automatic retries.
     */
    class ExecutorRecord {
        private var draft: String? = null
        private var pageIndex = 0
        private val handledJobIds: MutableSet<String> = Collections.synchronizedSet(mutableSetOf())
        private val activeJobs: MutableSet<Job> = Collections.synchronizedSet(mutableSetOf())

        fun getDraft(): String? = draft
        fun setDraft(value: String?) {
            draft = value
        }
        fun getHandledJobIds(): MutableSet<String> = handledJobIds
        fun getActiveJobs(): MutableSet<Job> = activeJobs
        fun getPageIndex(): Int = pageIndex
        fun setPageIndex(value: Int) {
            pageIndex = value
        }
    }

    data class ExecutorUiState(
        val verifierParkMessage: String? = null,
        val isReconnecting: Boolean = false,
        val retryCountDown: Int = 0,
    )

    companion object {
        private val open = HashMap<ChatViewModel, ProjectSession>()

        /** The project session made over [chat], if one was. */
        fun of(chat: ChatViewModel): ProjectSession? = synchronized(open) { open[chat] }
    }
}

/** A read-only chat fetches nothing into the folder. */
internal fun SessionDetailUiState.blocksMissingFetch(): Boolean = readOnly

internal fun SessionDetailUiState.syncSummary(): Map<UploadStatus, Int> =
    projectFiles?.files.orEmpty().groupingBy { it.status }.eachCount()
