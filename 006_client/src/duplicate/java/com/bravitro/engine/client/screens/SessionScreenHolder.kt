/*
 * Keeps the session screen's state alive across screen recreation: a main-thread coroutine scope,
 * a session-details flow seeded from the constructor, a selection flag derived from the platform
 * service, and many flags, id sets and job handles that screen code reads and writes. The
 * isSelected flow is shared eagerly in the holder's own scope, so it stays current until that
 * scope is cancelled. On destroy, the scope is cancelled first and the session is released after
 * that. Releasing publishes an empty, unselected entry for the session id under the lock token,
 * then asks SessionNotifier to release that same token.
 */
package com.bravitro.engine.client.screens

import com.arkivanov.essenty.instancekeeper.InstanceKeeper
import com.bravitro.engine.api.quiz.QuizQuestionDto
import com.bravitro.engine.client.platform.SessionNotifier
import com.bravitro.engine.client.platform.StateSink
import com.bravitro.engine.client.screens.state.SessionRunHistoryStore
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn

/**
 * Per-screen-entry host state for the session screen: the history store,
 * API-session client, and the mutable per-screen caches and coroutine
 * jobs. Kept as an [InstanceKeeper.Instance]; [onDestroy] cancels the
 * scope and releases the session.
 */
class SessionScreenHolder(
    sessionId: String,
    seedText: String?,
    preselected: Boolean,
    val platformService: StateSink,
) : InstanceKeeper.Instance {

    /**
     * With SupervisorJob, a failing child coroutine does not cancel its siblings or the scope.
     * Only cancel() in onDestroy ends them all.
     */
    val scope: CoroutineScope = CoroutineScope(Dispatchers.Main + SupervisorJob())

    /** Owner token identifying this holder to the platform services. */
    val lock: Any = Any()
    // Whether this session is in the platform service's selection set.
    val isSelected: StateFlow<Boolean> = platformService.selections.map { it.contains(sessionId) }.stateIn(
        scope,
        SharingStarted.Eagerly,
        platformService.selections.value.contains(sessionId),
    )
    var job: Job? = null
    var secondaryJob: Job? = null
    var readyDeferred: CompletableDeferred<Unit> = CompletableDeferred()
    /**
     * The isSelected field here starts from preselected and is not tied to the isSelected flow
     * above, which follows the service's selection set.
     */
    val sessionState: MutableStateFlow<SessionDetails> = MutableStateFlow(
        SessionDetails(sessionId = sessionId, seedUserInput = seedText, isSelected = preselected)
    )
    val loadingFlow = kotlinx.coroutines.flow.MutableStateFlow(false)
    val seenIds: MutableSet<String> = mutableSetOf()
    var closing: Boolean = false
    val closedDeferred: CompletableDeferred<Unit> = CompletableDeferred()
    var startMark: kotlin.time.TimeMark? = null
    var attempts: Int = 0
    var historyStore: SessionRunHistoryStore? = null
    val apiClient: com.bravitro.engine.client.net.ApiSession = com.bravitro.engine.client.net.ApiSession()
    // Changing the selection drops any pending name.
    var selectedId: String? = null
        set(value) {
            // The setter runs on every assignment, even when the id is unchanged, so any write to
            // selectedId clears pendingName.
            field = value
            pendingName = null
        }
    var selectedIndex: Int? = null
    var pendingName: String? = null
    var dirty: Boolean = false
    var visible: Boolean = false
    var active: Boolean = false
    var ready: Boolean = false
    var listenJob: Job? = null
    var syncJob: Job? = null
    var failed: Boolean = false
    var quizPayload: Pair<String, List<QuizQuestionDto>>? = null
    var quizLoaded: Boolean = false
    var answered: Boolean = false
    val excludedIds: MutableSet<String> = mutableSetOf()
    var muted: Boolean = false
    var pollJob: Job? = null
    var retryCount: Int = 0
    var retryJob: Job? = null
    var cancelJob: Job? = null
    var refreshJob: Job? = null
    var lastTick: Long = 0L
    var locked: Boolean = false
    var watchJob: kotlinx.coroutines.Job? = null
    var expanded: Boolean = false
    var scrolled: Boolean = false
    val visitedIds: MutableSet<String> = mutableSetOf()
    var lastQuery: String? = null
    var searching: Boolean = false
    val tagIds: MutableSet<String> = mutableSetOf()
    val activeJobs: MutableSet<Job> = mutableSetOf()

    fun releaseSession() {
        // The session id is read from the current sessionState value. Because the id is copied
        // into that state at construction, it stays the constructor's sessionId unless
        // sessionState is replaced with a different id.
        platformService.publish(sessionState.value.sessionId, "", false, lock)
        SessionNotifier.release(lock)
    }

    override fun onDestroy() {
        // Cancelling stops the coroutines launched in the scope, including the isSelected
        // collector, before the release publish runs.
        scope.cancel()
        releaseSession()
    }
}
