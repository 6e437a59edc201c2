package com.bravitro.engine.client.screens

import com.arkivanov.essenty.instancekeeper.InstanceKeeper
import com.bravitro.engine.api.quiz.QuizQuestionDto
import com.bravitro.engine.client.net.StreamCursor
import com.bravitro.engine.client.platform.SessionTracker
import com.bravitro.engine.client.platform.forwardToHandler
import com.bravitro.engine.client.screens.state.SessionRunHistoryStore
import java.util.concurrent.atomic.AtomicReference
import kotlin.time.TimeMark
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.MutableStateFlow

/**
 * ViewModel that owns the session screen state.
 * Survives platform lifecycle events via InstanceKeeper.
 *
 * [readOnly] is carried into the initial [SessionDetailUiState].
 */
class SessionViewModel(
    sessionId: String,
    projectName: String?,
    readOnly: Boolean
) : InstanceKeeper.Instance {
    // region State observation
    val sessionState: MutableStateFlow<SessionDetailUiState> = MutableStateFlow(
        SessionDetailUiState(sessionId = sessionId, projectName = projectName, readOnly = readOnly)
    )

    // Lock object; also handed to the platform session handlers on release.
    val lock = Any()
    var wasDisconnected = false
    /**
     * Scope for session-tied side effects. Runs on the main dispatcher with a
     * supervisor job; cancelled in [onDestroy].
     */
    val scope = CoroutineScope(Dispatchers.Main + SupervisorJob())
    /**
     * Plain mutable slots with no synchronization; scope runs on the main dispatcher, so writes
     * made from its coroutines stay on one thread.
     */
    var currentJob: Job? = null
    // Second job slot, tracked separately from currentJob.
    var pendingJob: Job? = null
    /** Readiness signal; may be replaced with a fresh deferred. */
    var readyDeferred = CompletableDeferred<Unit>()
    val busyFlow = MutableStateFlow(false)
    // endregion

    // region Timing helpers
    val startSignal = CompletableDeferred<Unit>()
    var startMark: TimeMark? = null
    var retryCount: Int = 0
    // endregion

    // region Platform integrations
    /** Per-session run history store, null until provided. */
    var runHistory: SessionRunHistoryStore? = null
    /** Stream cursor state. */
    internal val client: StreamCursor = StreamCursor()

    /** The session id currently operated on. Setting it clears [selectedName]. */
    var activeSession: String? = null
        set(value) {
            // Any write, including the same id or null, also resets selectedName; set selectedName
            // after activeSession, never before.
            field = value
            selectedName = null
        }

    var selectedIndex: Int? = null

    /** Display label for the active session; cleared whenever [activeSession] is set. */
    var selectedName: String? = null
    // endregion

    // region Flags
    var keepAlive = false
    var showHints = false
    var confirmed = false
    var muted = false
    // endregion

    // region Jobs
    var timerJob: Job? = null
    var refreshJob: Job? = null

    var paused = false
    // Pending quiz questions, paired with the key they belong to.
    var pendingQuizzes: Pair<String, List<QuizQuestionDto>>? = null
    var resolved = false

    var finished = false
    // Per-session set of visited keys.
    val visitedKeys = mutableSetOf<String>()
    var collapsed = false
    var exportJob: Job? = null

    var pageIndex = 0

    var prefetchJob: Job? = null

    var cleanupJob: Job? = null

    var retryJob: Job? = null

    var lastUpdated: Long = 0L

    var syncing = false

    var listenJob: Job? = null

    var offline = false

    var verified = false

    val pendingKeys = mutableSetOf<String>()

    var draft: String? = null

    var exporting = false

    val selectedKeys = mutableSetOf<String>()

    /**
     * Jobs are not removed here when they finish; scope.cancel in onDestroy cancels those launched
     * in scope whether or not they are listed.
     */
    val activeJobs = mutableSetOf<Job>()

    // region Session controller (ChatStateUpdater): the saved run history's replay point and run ids
    /** The event the saved run history resumes after (its replay point); null while none is known. */
    private val replayPoint = AtomicReference<String?>(null)
    private var resumeEventId: String? = null
    private var runId: String? = null
    /** Media entries of the current run that no completed run holds yet. */
    private val pendingMedia = mutableListOf<MediaJobEntry>()

    fun stateFlow(): MutableStateFlow<SessionDetailUiState> = sessionState

    /** Completed once the saved run history is restored; nothing is saved before it. */
    fun completion(): CompletableDeferred<Unit> = readyDeferred

    /** True once the live stream has delivered events: what it set wins over the saved history. */
    fun isResuming(): Boolean = sessionState.value.rawEvents.isNotEmpty()

    fun eventCursor(): AtomicReference<String?> = replayPoint

    fun resumeEventId(): String? = resumeEventId

    fun setResumeEventId(eventId: String?) {
        resumeEventId = eventId
    }

    /** The run whose replay point the saved history last recorded. */
    fun runId(): String? = runId

    fun setRunId(id: String?) {
        runId = id
    }

    /** The run id whose replay point a save in flight records; null when none waits. */
    fun pendingKey(): String? = runId

    /** The save of [key]'s replay point is done: the chat resumes after it from now on. */
    fun clearPending(key: String) {
        resumeEventId = key
        runId = null
    }

    /** The generation of the run the chat shows. */
    fun runGenerationValue(): Int = sessionState.value.runGeneration

    /** The stream's next connect resumes after [eventId]. */
    fun setCursor(eventId: String?) = client.resumeAfter(eventId)

    fun pendingMedia(): MutableList<MediaJobEntry> = pendingMedia

    /** The questions the run carried when it last reached the idle phase (SessionEventRouter). */
    var baselineCarriedQuestions: List<String> = emptyList()
    // endregion

    fun releaseSession() {
        // Forwards an empty value with false for the current session id, passing the same lock
        // object that SessionTracker.endSession receives next.
        forwardToHandler(sessionState.value.sessionId, "", false, lock)
        SessionTracker.endSession(lock)
    }

    /**
     * Cancels the scope before releasing the session, so side effects launched in scope stop
     * before the platform handlers are told the session ended.
     */
    override fun onDestroy() {
        scope.cancel()
        releaseSession()
    }
    // endregion
}
