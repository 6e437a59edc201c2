/*
 * Pure functions that read a SessionDetailUiState and turn it into what the composer shows: flags
 * for a live run, pending work and attention, a ComposerPanelState, a RunPhase, stop text and
 * grouped media. hasPendingPrompt is the base check that most other predicates and both resolvers
 * build on, so changing it shifts several outputs at once. resolveScreenState and resolveOutcome
 * are ordered chains where the first match wins, so reordering branches changes results.
 * upsertMediaEntry never mutates its input. It returns a copied state with a rebuilt persistent
 * list.
 */
@file:JvmName("ComposerStatus")

package com.bravitro.engine.client.screens

import com.bravitro.engine.api.sse.SessionEventType
import com.bravitro.engine.api.session.SessionTerminalClass
import com.bravitro.engine.api.workflow.EffortLevel
import com.bravitro.engine.core.state.StateKeys
import kotlinx.collections.immutable.toPersistentList

/**
 * 120,000 milliseconds, which is two minutes.
 */
const val TIMEOUT_MS = 120_000L

// ── State classification predicates ──

/** True when the session is complete and carries artifacts whose type is
 *  neither "none" nor "expired". */
fun isStreamActive(state: SessionDetailUiState): Boolean =
    state.isComplete && state.artifacts != null &&
        state.artifacts?.type != "none" && state.artifacts?.type != "expired"

/** True while a run is live: not complete, failed, declined or read-only,
 *  and the current phase is set and isn't the default run phase. */
fun hasPendingPrompt(state: SessionDetailUiState): Boolean =
    !state.isComplete && !state.isFailed && !state.isDeclined && !state.isReadOnly &&
            (state.currentPhase != null && !state.currentPhase.equals(StateKeys.DefaultRunKeys.defaultPhase, ignoreCase = true))

/** True when the answer awaits a question while a run is live and no quiz
 *  is shown. */
fun isPendingLaunch(state: SessionDetailUiState): Boolean =
    state.isAnswerAwaitsQuestion && hasPendingPrompt(state) && state.quiz == null

/**
 * This is the same condition as the COMPLETE branch of resolveScreenState, so a live run whose
 * answer awaits a question also counts as stopped.
 */
fun isStopped(state: SessionDetailUiState): Boolean = state.isComplete || isPendingLaunch(state)
/**
 * Whether the composer's progress strip should render.
 *
 * With `force = false` the strip shows only for a live run, an action in
 * flight, or queued work on a session that doesn't need attention.
 * With `force = true` the strip always shows, unless a blocking
 * connection error is set.
 */
fun shouldShowProgress(state: SessionDetailUiState, force: Boolean): Boolean {
    // A connection-error banner already takes the composer's space.
    if (state.connectionError == ErrorState.Disconnected ||
        state.connectionError == ErrorState.Unrecoverable) return false
    // A live run is checked before force, so it shows the strip whatever force is. The
    // connection-error check above still outranks it.
    if (hasPendingPrompt(state)) return true
    // With force, the strip shows even when the session needs attention or has no queued work.
    if (force) return true
    // Otherwise only real work reserves a strip: an action in flight, or
    // queued work while the session doesn't need attention.
    return state.actionInFlight != null ||
        ((state.queuePosition != null || state.pendingDispatch != null) && !needsAttention(state))
}

/**
 * True when the session has reached a state the user should look at:
 * completed, failed, declined, interactive without an awaiting error,
 * a dismissed terminal card, a workflow phase between runs, or a terminal
 * classification.
 */
fun needsAttention(state: SessionDetailUiState): Boolean =
    state.isComplete ||
        state.isFailed ||
        state.isDeclined ||
        (state.isInteractive && !isAwaitingState(state.connectionError)) ||
        state.isTerminalCardDismissed ||
        // A workflow phase seen while no run is live counts as a stop.
        hasActiveWorkflowPhase(state) ||
        // Terminal classification (e.g. cancelled).
        state.terminalClassification != null

// ── Resolution helpers ──

/** Derive the composer's [ComposerPanelState] from the current UI state. */
fun resolveScreenState(state: SessionDetailUiState, inBootstrap: Boolean): ComposerPanelState =
    when {
        // The first matching branch wins. Read-only outranks everything, including bootstrap.
        state.isReadOnly -> ComposerPanelState.READ_ONLY
        // While bootstrapping, STARTING hides any quiz change, cancellation or terminal flag.
        inBootstrap -> ComposerPanelState.STARTING
        // A pending changedQuiz outranks cancelled, declined and failed, so a failed session with
        // a changed quiz still shows WAITING_FOR_ANSWERS.
        state.changedQuiz != null -> ComposerPanelState.WAITING_FOR_ANSWERS
        // Only a CANCELLED classification maps here. Other terminal classifications fall through
        // to the later checks.
        state.terminalClassification == SessionTerminalClass.CANCELLED -> ComposerPanelState.STOPPED
        state.isDeclined -> ComposerPanelState.DECLINED
        state.isFailed -> ComposerPanelState.FAILED
        // isPendingLaunch maps a still-live run to COMPLETE. For example, isAnswerAwaitsQuestion
        // is true, the phase is not the default and quiz is null, and the result is COMPLETE, not
        // WORKING.
        state.isComplete || isPendingLaunch(state) -> ComposerPanelState.COMPLETE
        // A past stop seen in the stream wins over a transport disconnect;
        // with the socket up, the live phase decides between WORKING and READY.
        hasActiveWorkflowPhase(state) -> ComposerPanelState.STOPPED
        // This is reached only when no terminal flag and no stream workflow phase are present, so
        // a disconnect never hides a past stop.
        !state.isConnected -> ComposerPanelState.RECONNECTING
        // The socket is up and a non-default phase is live.
        hasPendingPrompt(state) -> ComposerPanelState.WORKING
        else -> ComposerPanelState.READY
    }

/**
 * True when no run is live and the session isn't complete, failed or
 * declined, yet some event in the stream carries a non-blank workflow phase.
 */
fun hasActiveWorkflowPhase(state: SessionDetailUiState): Boolean =
    !hasPendingPrompt(state) && !state.isComplete && !state.isFailed && !state.isDeclined &&
        state.rawEvents.any { !it.workflowPhase.isNullOrBlank() }

/**
 * Maps the state to a RunPhase through ordered early returns. Unlike resolveScreenState, it
 * ignores read-only, bootstrap and connection state.
 */
fun resolveOutcome(state: SessionDetailUiState): RunPhase {
    // Terminal outcomes win first (declined/failed/cancelled/completed).
    if (state.isDeclined) return RunPhase.Terminal(RunPhase.Terminal.Outcome.DECLINED)
    // Declined is checked before failed, so a session flagged both reports DECLINED.
    if (state.isFailed) return RunPhase.Terminal(RunPhase.Terminal.Outcome.FAILED)
    // A set stoppedPhase also yields STOPPED here, while resolveScreenState looks only at the
    // CANCELLED classification.
    if (state.terminalClassification == SessionTerminalClass.CANCELLED || state.stoppedPhase != null) return RunPhase.Terminal(RunPhase.Terminal.Outcome.STOPPED)
    // A completed session with a quiz still present is not done yet.
    if (state.isComplete && state.quiz == null) return RunPhase.Terminal(RunPhase.Terminal.Outcome.COMPLETE)
    // Queued defers to a live run.
    if (state.queuePosition != null && !hasPendingPrompt(state)) return RunPhase.Queued(state.queuePosition)
    // This also catches a completed session that still has a quiz and no queue position. The phase
    // passed in may be null.
    if (state.quiz != null) return RunPhase.WaitingFor(state.currentPhase)
    // Working carries the current phase, which hasPendingPrompt guarantees is non-null and not the
    // default.
    if (hasPendingPrompt(state)) return RunPhase.Working(state.currentPhase)
    // A workflow phase seen in the stream with no live run reads as a stop, as in
    // resolveScreenState.
    if (hasActiveWorkflowPhase(state)) return RunPhase.Terminal(RunPhase.Terminal.Outcome.STOPPED)
    // Idle is the fallback when nothing terminal, queued, pending or live applies.
    return RunPhase.Idle
}

// ── Media grouping helpers ──

/** True when this entry is a picture-series entry (event type PICTURE_SERIES). */
fun isPictureSeries(entry: MediaJobEntry): Boolean =
    entry.kind == SessionEventType.PICTURE_SERIES

/**
 * Collects every media entry from completed runs, followed by the entries
 * in [SessionDetailUiState.mediaJobs].
 */
fun collectMediaEntries(state: SessionDetailUiState): List<MediaJobEntry> =
    (state.completedRuns.flatMap { it.media } + state.mediaJobs)

/** Operation ids of every *series* entry present in [state]'s media. */
fun collectPictureSeriesIds(state: SessionDetailUiState): Set<String> =
    collectMediaEntries(state).filter(::isPictureSeries).mapTo(HashSet()) { it.operationId }

/**
 * Drops entries whose series id is in [seriesIds]. Returns [list] as is
 * when [seriesIds] is empty.
 */
fun excludeSeriesEntries(list: List<MediaJobEntry>, seriesIds: Set<String>): List<MediaJobEntry> {
    // The same list instance is returned with no copy.
    if (seriesIds.isEmpty()) return list
    // Only entries whose series field names an id in the set are dropped. Entries with a null
    // series, including the series entries themselves, are kept.
    return list.filterNot { it.series?.let { seriesOpId -> seriesOpId in seriesIds } == true }
}

/** Find the most recent image generation entry that has artifacts; returns
 *  its first artifact and its prompt (or text). */
fun findLatestImagePrompt(state: SessionDetailUiState): Pair<List<String>, String?> {
    // Completed-run media come before mediaJobs, so lastOrNull prefers the newest matching
    // mediaJobs entry.
    val aggregated = collectMediaEntries(state)
        .lastOrNull { it.kind == SessionEventType.IMAGE_GENERATION && it.artifacts.isNotEmpty() }
        ?: return emptyList<String>() to null
    // take(1) gives a list of zero or one element. The prompt falls back to text when it is null.
    return aggregated.artifacts.take(1) to (aggregated.prompt ?: aggregated.text)
}

// ── Timestamp helpers ──

/** True when the session has any raw events or message history. */
private fun hasAnyOutput(state: SessionDetailUiState): Boolean =
    state.rawEvents.isNotEmpty() || state.messageHistory.isNotEmpty()

/**
 * Returns the count of completed runs up to the first run that ended after
 * [cutoff] (or all entries if [cutoff] is null). Used to compute
 * [MediaJobEntry.afterRuns] so the component renders in the right
 * chronological slot.
 */
fun countEntriesUntil(state: SessionDetailUiState, cutoff: Long?): Int {
    // Completed runs plus one extra slot when any output exists. For example, three runs with
    // events gives 4.
    val totalEntries = state.completedRuns.size + (if (hasAnyOutput(state)) 1 else 0)
    // A null cutoff places the entry after every slot.
    if (cutoff == null) return totalEntries

    // Runs with a null endedAtMs never match.
    val cutoffIndex = state.completedRuns.indexOfFirst { entry ->
        entry.endedAtMs?.let { it > cutoff } == true
    }
    // For example, runs ended at 100, 200 and 300 with output present and a cutoff of 150 give
    // index 1 and min(4, 2) = 2. With no match the result is the full total.
    return if (cutoffIndex >= 0) minOf(totalEntries, cutoffIndex + 1) else totalEntries
}

// ── Media upsert ──

/** Takes [new] with the existing entry's afterRuns, keeping the existing
 *  artifacts when [new] has none. */
private fun mergeArtifacts(new: MediaJobEntry, existing: MediaJobEntry): MediaJobEntry =
    new.copy(afterRuns = existing.afterRuns, artifacts = new.artifacts.ifEmpty { existing.artifacts })

/**
 * Merges a media update into the entry with the same operationId, whether it
 * lives in `mediaJobs` or in a completed run. An entry seen for the first
 * time is appended to `mediaJobs` with its afterRuns computed from
 * [phaseEndedAtMs].
 */
fun upsertMediaEntry(state: SessionDetailUiState, entry: MediaJobEntry, phaseEndedAtMs: Long?): SessionDetailUiState {
    // Already in mediaJobs → merge in place so a follow-up delta keeps the
    // existing afterRuns.
    val existingPos = state.mediaJobs.indexOfFirst { it.operationId == entry.operationId }
    // mediaJobs is searched before completedRuns, so an id present in both is merged only in
    // mediaJobs.
    if (existingPos >= 0) {
        // The list is copied, and the merged entry replaces the old one at the same position,
        // keeping its order.
        return state.copy(
            mediaJobs = state.mediaJobs.toMutableList().apply {
                set(existingPos, mergeArtifacts(entry, state.mediaJobs[existingPos]))
            }.toPersistentList()
        )
    }

    // Already in completedRuns → merge at its run.
    val runIdx = state.completedRuns.indexOfFirst { run ->
        run.media.any { it.operationId == entry.operationId }
    }
    // Only the first run that holds the id is updated.
    if (runIdx >= 0) {
        // Inside that run, every media entry with a matching operationId gets merged.
        val updRun = state.completedRuns[runIdx]
        val updMedia = updRun.media.map { prev ->
            if (prev.operationId == entry.operationId) mergeArtifacts(entry, prev) else prev
        }
        return state.copy(
            completedRuns = state.completedRuns.toMutableList().apply {
                set(runIdx, updRun.copy(media = updMedia))
            }.toPersistentList()
        )
    }

    // New entry: create in mediaJobs.
    val createdMedia = entry.copy(
        afterRuns = countEntriesUntil(state, phaseEndedAtMs),
    )
    // New entries are appended at the end, so mediaJobs keeps arrival order.
    val newJobs = (state.mediaJobs + createdMedia).toPersistentList()
    return state.copy(mediaJobs = newJobs)
}

// ── Effort ──

fun resolveEffortLevel(state: SessionDetailUiState): EffortLevel? =
    state.autoChosenEffort ?: state.manualRunEffort?.effort

/**
 * Returns the partial answer text to show after a stop, or null.
 */
fun resolveStopMessage(state: SessionDetailUiState): String? {
    // The live document, rendered without its cursor, is preferred over streamingAnswer. The
    // result is trimmed, so whitespace-only text counts as empty.
    val text = (state.liveDocument?.renderWithoutCursor()
        ?: state.streamingAnswer).trim()
    // Text is returned only when a stopped phase is set or the run was cut with "user_stop". Empty
    // text gives null either way.
    return if (text.isNotEmpty() && (state.stoppedPhase != null || state.runCut == "user_stop")) text else null
}

// ── Predicates ──

/** False only when nothing has happened yet: no history, runs, media,
 *  streamed text, terminal state, queue, quiz, files or request, and no
 *  event carries a workflow phase. */
fun isEmptySession(state: SessionDetailUiState): Boolean =
    !(state.messageHistory.isEmpty() &&
            state.liveDocument == null && state.completedRuns.isEmpty() &&
            state.redirectOffer == null && state.mediaJobs.isEmpty() &&
            !state.isSeedingWorkspace &&
            state.streamingText.isEmpty() && state.streamingAnswer.isEmpty() &&
            !state.isComplete && !state.isFailed && !state.isDeclined &&
            state.queuePosition == null && state.quiz == null &&
            state.generatedFiles.isEmpty() && state.requestText == null &&
            state.quizSummaries.isEmpty()) ||
            state.rawEvents.any { !it.workflowPhase.isNullOrBlank() }

/**
 * Null and every other ErrorState give false. This is what lets needsAttention flag an interactive
 * session unless a retry or reconnect is awaited.
 */
fun isAwaitingState(state: ErrorState?): Boolean = when(state) {
    ErrorState.AwaitingRetry, ErrorState.AwaitingReconnect -> true
    else -> false
}
