package com.bravitro.engine.client.screens

import com.bravitro.engine.api.session.SessionTerminalClass
import com.bravitro.engine.api.sse.SessionEventType
import com.bravitro.engine.api.workflow.EffortLevel
import com.bravitro.engine.core.state.WorkflowState
import kotlinx.collections.immutable.toPersistentList

fun SessionDetailUiState.isPending(): Boolean =  isComplete && artifacts != null &&  artifacts!!.type != "none" &&  artifacts!!.type != "expired"

fun SessionFailure?.isTerminalState(): Boolean =  this == SessionFailure.Reconnecting || this == SessionFailure.LiveUpdatesPaused

fun SessionDetailUiState.shouldDisplay(hasPendingItems: Boolean): Boolean =  connectionError != SessionFailure.AccessRefused && (isInProgress() || hasPendingItems || actionInFlight != null || queuePosition != null && !needsAttention())

/**
 * A phase equal to the placeholder, ignoring case, means not yet started; a null phase also gives
 * false.
 */
fun SessionDetailUiState.isInProgress(): Boolean = !isComplete && !isFailed && !isDeclined && !readOnly && currentPhase?.let { phase -> !phase.equals(WorkflowState.StartingState.name, ignoreCase = true) } == true

fun SessionDetailUiState.isIdleReady(): Boolean = answerAwaitsQuestion && isInProgress() && quiz == null

fun SessionDetailUiState.isSettled(): Boolean = isComplete || isIdleReady()

fun SessionDetailUiState.needsAttention(): Boolean = isComplete || isFailed || isDeclined || isWritable && !connectionError.isTerminalState() || terminalCardDismissed || hasWorkflowPhase() || terminalClassification != null

fun SessionDetailUiState.hasWorkflowPhase(): Boolean =  !isInProgress() && !isComplete && !isFailed && !isDeclined && rawEvents.any { !it.workflowPhase.isNullOrBlank() }

/**
 * Order decides precedence: read-only and starting outrank everything, and a pending quiz shows as
 * waiting even when the session is also complete or failed.
 */
fun SessionDetailUiState.deriveStatus(inputMayDisable: Boolean): JobStatus = when {
            readOnly -> JobStatus.READ_ONLY
            inputMayDisable -> JobStatus.STARTING
            pendingQuiz != null -> JobStatus.WAITING_FOR_ANSWERS
            terminalClassification == SessionTerminalClass.CANCELLED -> JobStatus.STOPPED
            isDeclined -> JobStatus.DECLINED
            isFailed -> JobStatus.FAILED
            isComplete || isIdleReady() -> JobStatus.COMPLETE
            // A workflow phase seen in raw events on a session neither running nor finished is
            // treated as stopped, not ready.
            hasWorkflowPhase() -> JobStatus.STOPPED
            !isConnected -> JobStatus.RECONNECTING
            isInProgress() -> JobStatus.WORKING
            else -> JobStatus.READY
        }

/**
 * Declined and failed win over cancellation; a completed session with an open quiz falls through
 * to the waiting branch instead of ending.
 */
fun SessionDetailUiState.resolveOutcome(): SyncState {
    return when {
            isDeclined ->
                SyncState.Ended(SyncState.Ended.EndKind.DECLINED)

            isFailed ->
                SyncState.Ended(SyncState.Ended.EndKind.FAILED)

            terminalClassification == SessionTerminalClass.CANCELLED ||
                stoppedPhase != null ->
                SyncState.Ended(SyncState.Ended.EndKind.STOPPED)

            isComplete && quiz == null ->
                SyncState.Ended(SyncState.Ended.EndKind.COMPLETE)

            // Queue position only counts while nothing is running.
            queuePosition != null && !isInProgress() ->
                SyncState.Queued(queuePosition)

            quiz != null ->
                SyncState.Waiting(currentPhase)

            isInProgress() ->
                SyncState.Running(currentPhase)

            hasWorkflowPhase() ->
                SyncState.Ended(SyncState.Ended.EndKind.STOPPED)

            else ->
                SyncState.Idle
        }
}

fun SessionDetailUiState.allMedia(): List<MediaJobEntry> = completedRuns.flatMap { it.media } + mediaJobs

fun SessionDetailUiState.latestImageResult(): Pair<List<String>, String?> {
    val last =
        allMedia().lastOrNull {
            it.kind == SessionEventType.IMAGE_GENERATION &&
                it.artifacts.isNotEmpty()
        }
            ?: return emptyList<String>() to null
    // Only the first artifact is returned; the caption falls back from prompt to text.
    return last.artifacts.take(1) to (last.prompt ?: last.text)
}

fun SessionDetailUiState.effectiveEffort(): EffortLevel? = autoChosenEffort ?: manualRunEffort?.effort

/** The level a run gets: [level] when [allowed] lets it, else the highest selectable level below it that is allowed. */
fun EffortLevel.Companion.effectiveEffort(level: EffortLevel, allowed: (EffortLevel) -> Boolean): EffortLevel? =
    level.takeIf(allowed) ?: selectableLevels().lastOrNull { it < level && allowed(it) }

fun SessionDetailUiState.trimmedStatusText(): String? {
    // Document text minus its cursor takes priority over the streamed answer.
    val text = (liveDocument?.renderWithoutCursor() ?: streamingAnswer).trim()
    if (text.isEmpty()) return null
    // Text is returned only when the run was stopped, either by phase or by a cut of "user_stop".
    if (stoppedPhase == null && runCut != "user_stop") return null
    return text
}

// True when the session has anything to show: messages, runs, media, streamed text, a result or a workflow phase.
fun SessionDetailUiState.hasSessionContent(): Boolean = !(messageHistory.isEmpty() &&
            liveDocument == null &&
            completedRuns.isEmpty() &&
            redirectOffer == null &&
            mediaJobs.isEmpty() &&
            !isSeedingWorkspace &&
            streamingText.isEmpty() &&
            streamingAnswer.isEmpty() &&
            !isComplete &&
            !isFailed &&
            !isDeclined &&
            quiz == null &&
            generatedFiles.isEmpty() &&
            requestText == null &&
            quizSummaries.isEmpty() &&
            rawEvents.none { !it.workflowPhase.isNullOrBlank() })

private fun SessionDetailUiState.hasPendingItems(): Boolean = rawEvents.isNotEmpty() || messageHistory.isNotEmpty()

fun SessionDetailUiState.countRunsBefore(timestampMs: Long?): Int {
    // The pending slot adds one when raw events or messages exist, so a new entry can sit after
    // the run still being built.
    val base = completedRuns.size + if (hasPendingItems()) 1 else 0
    if (timestampMs == null) return base
    val idx = completedRuns.indexOfFirst { it.endedAtMs?.let { ended -> ended > timestampMs } == true }
    // A run counts as "before" only if it ended at or before timestampMs; the first run ending
    // later caps the count at its index plus one, never above base. Example: runs ending at 10 and
    // 30 with timestamp 20 give idx 1, so the result is min(base, 2).
    return if (idx < 0) base else minOf(base, idx + 1)
}

// Replaces a known media job (pending or inside a completed run) keeping its position and, if the update has none, its artifacts; otherwise appends it.
fun SessionDetailUiState.withMediaEntry(entry: MediaJobEntry, timestampMs: Long?): SessionDetailUiState {
    val idx = mediaJobs.indexOfFirst { it.operationId == entry.operationId }
    if (idx >= 0) {
        val previous = mediaJobs[idx]
        val merged =
            entry.copy(artifacts = entry.artifacts.ifEmpty { previous.artifacts })
        // The existing entry's afterRuns is kept so an update never moves a job relative to the
        // runs around it; empty artifacts in the update keep the earlier ones.
        return copy(mediaJobs = mediaJobs.mapIndexed { i, e -> if (i == idx) merged.copy(afterRuns = previous.afterRuns) else e }.toPersistentList())
    }
    val runIdx =
        completedRuns.indexOfFirst { run -> run.media.any { it.operationId == entry.operationId } }
    if (runIdx >= 0) {
        // Media already folded into a completed run is updated in place within that run, with the
        // same afterRuns and artifact rules as pending jobs.
        return copy(completedRuns = completedRuns.mapIndexed { i, run -> if (i != runIdx) run else run.copy(media = run.media.map { if (it.operationId == entry.operationId) entry.copy(afterRuns = it.afterRuns, artifacts = entry.artifacts.ifEmpty { it.artifacts }) else it }) }.toPersistentList())
    }
    // Only an unknown operationId is appended, placed by how many runs precede its timestamp.
    return copy(mediaJobs = (mediaJobs + entry.copy(afterRuns = countRunsBefore(timestampMs))).toPersistentList())
}

/** Whether the chat's run history is kept on this device: a read-only chat's is not. */
val SessionDetailUiState.isPersistable: Boolean get() = !readOnly

/** This state with [text] as the run's request. */
fun SessionDetailUiState.withRequest(text: String?): SessionDetailUiState = copy(requestText = text)

// the send coordinator's view of the run (ChatSendCoordinator)
/** A run is under way: it has reached a phase, or waits for the answer to its question, and has not ended. */
fun SessionDetailUiState.hasLiveRun(): Boolean = isInProgress() || (pendingQuiz != null && !isComplete && !isFailed && !isDeclined)

/** The run shows its working placeholder: it started and has reached no phase yet. */
fun SessionDetailUiState.showsWorkingPlaceholder(): Boolean =
    !isComplete && !isFailed && !isDeclined && currentPhase.equals(WorkflowState.StartingState.name, ignoreCase = true)

/** A sent request still waits for its run: shown as starting, or queued behind another run. */
fun SessionDetailUiState.isWaitingOnRun(): Boolean =
    showsWorkingPlaceholder() || (queuePosition != null && !isComplete && !isFailed && !isDeclined)

/** The session's event stream is open. */
fun SessionDetailUiState.isStreaming(): Boolean = isConnected

/** The run was stopped: by a phase stop or the user's cut (as [trimmedStatusText] reads it). */
val SessionDetailUiState.isCancelled: Boolean get() = stoppedPhase != null || runCut == "user_stop"

/** The question the chat shows open: the run's quiz, else the answer's question. */
val SessionDetailUiState.activeQuestion: QuizOverlayState? get() = pendingQuiz ?: answerQuestion

/** [current] with the user's turn [prompt] as the run's request, in a new run view when [shown] had ended. */
fun withUserTurn(current: SessionDetailUiState, prompt: String, shown: SessionDetailUiState): SessionDetailUiState =
    current.withRequest(prompt).let { if (shown.isComplete || shown.isFailed || shown.isDeclined || shown.isCancelled) it.copy(isComplete = false, isFailed = false, isDeclined = false) else it }
/** True while the run works (SessionEventRouter's typing indicator). */
fun isRunning(state: SessionDetailUiState): Boolean = state.isInProgress()

/** True while answer text streams in. */
fun isStreamingText(state: SessionDetailUiState): Boolean = state.streamingText.isNotEmpty() || state.streamingAnswer.isNotEmpty()

/** The run's clock restarted at the phase entered at [startedAtMs] (else [nowMs]), running when [running]. */
fun com.bravitro.engine.client.screens.state.SessionStatusState.withPhaseStart(
    startedAtMs: Long?,
    running: Boolean,
    nowMs: Long,
): com.bravitro.engine.client.screens.state.SessionStatusState = copy(
    elapsedMs = (nowMs - (startedAtMs ?: nowMs)).coerceAtLeast(0L),
    pollReceivedAtMs = nowMs,
    elapsedReceivedAt = kotlin.time.TimeSource.Monotonic.markNow(),
    elapsedRunning = running,
)
