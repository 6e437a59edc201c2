package com.bravitro.engine.client.screens.state

import com.bravitro.engine.api.sse.SessionEvent
import com.bravitro.engine.api.sse.SessionEventType
import com.bravitro.engine.api.workflow.PhasePlan
import com.bravitro.engine.api.workflow.PhaseStatus
import com.bravitro.engine.api.workflow.WorkflowStatus
import com.bravitro.engine.client.screens.EventReducer
import com.bravitro.engine.client.strings.DefaultStrings
import com.bravitro.engine.client.strings.UiText
import com.bravitro.engine.core.state.RunStateLabel
import kotlinx.collections.immutable.toImmutableList

/**
 * Builds a [PhasePlanSnapshot] from the live [PhasePlan] domain model, capturing the
 * ordered phase list and in-flight state.
 */
fun PhasePlan.fromPlan(
    status: WorkflowStatus? = null,
    isSuspended: Boolean = false,
    pendingQuizPhaseId: String? = null,
): PhasePlanSnapshot =
    PhasePlanSnapshot(
        entries =
            entries
                .map { entry ->
                    PhasePlanEntrySnapshot(
                        phaseName = entry.phase.name,
                        wireStatus = entry.status.name.lowercase(),
                        durationMs = entry.durationMs,
                        redraftCount = entry.redraftCount,
                    )
                }.toImmutableList(),
        currentPhase = currentPhase.name,
        workflowStatus = status,
        isSuspended = isSuspended,
        pendingQuizPhaseId = pendingQuizPhaseId,
    )

/**
 * Reduces a [PhasePlanSnapshot] into a fresh [SessionStatusState]. When the snapshot carries a
 * terminal [PhasePlanSnapshot.workflowStatus], every phase that is not yet terminal is settled
 * to match it.
 *
 * **Terminal guard**: Once a session is terminal on the client, subsequent snapshots are ignored.
 */
fun SessionStatusState.mergeSnapshot(snapshot: PhasePlanSnapshot): SessionStatusState {
    // Terminal guard: never corrupt a terminal scoreboard with an in-flight snapshot.
    if (isTerminal) return this

    val reconciledPhases =
        snapshot.entries.map { entry ->
            PhaseItem(
                phaseName = entry.phaseName,
                status =
                    resolvePhaseState(
                        wireStatus = entry.wireStatus,
                        phaseName = entry.phaseName,
                        currentPhase = snapshot.currentPhase,
                        isSuspended = snapshot.isSuspended,
                        pendingQuizPhaseId = snapshot.pendingQuizPhaseId,
                    ),
                redraftCount = entry.redraftCount,
            )
        }

    val snapshotStatus =
        when (snapshot.workflowStatus) {
            WorkflowStatus.COMPLETE -> PhaseStatus2.COMPLETED
            WorkflowStatus.FAILED -> PhaseStatus2.FAILED
            WorkflowStatus.ABORTED -> PhaseStatus2.CANCELLED
            else -> null
        }
    // Only COMPLETE, FAILED and ABORTED end the run. Any other or null status leaves the phases as
    // reconciled and isTerminal false.
    val terminal = snapshotStatus != null
    // In-flight phases take the terminal status; the rest of the unfinished phases count as passed.
    val settledPhases =
        if (terminal) {
            reconciledPhases.map { item ->
                if (item.status.isTerminal) {
                    item
                } else {
                    when (snapshotStatus) {
                        PhaseStatus2.COMPLETED -> item.copy(status = PhaseStatus2.COMPLETED)
                        PhaseStatus2.FAILED ->
                            if (item.status == PhaseStatus2.ACTIVE ||
                                item.status == PhaseStatus2.REDRAFTING ||
                                item.status == PhaseStatus2.SUSPENDED
                            ) {
                                item.copy(status = PhaseStatus2.FAILED)
                            } else {
                                // For example, [COMPLETED, ACTIVE, PENDING] under FAILED becomes
                                // [COMPLETED, FAILED, COMPLETED].
                                item.copy(status = PhaseStatus2.COMPLETED)
                            }
                        PhaseStatus2.CANCELLED ->
                            if (item.status == PhaseStatus2.ACTIVE ||
                                item.status == PhaseStatus2.REDRAFTING ||
                                item.status == PhaseStatus2.SUSPENDED
                            ) {
                                // The same split as FAILED applies: the in-flight phase is
                                // CANCELLED and the waiting ones become COMPLETED.
                                item.copy(status = PhaseStatus2.CANCELLED)
                            } else {
                                item.copy(status = PhaseStatus2.COMPLETED)
                            }
                        else -> item
                    }
                }
            }
        } else {
            reconciledPhases
        }

    // The result is built fresh, so any narration or quiz labels from the previous state are not
    // carried over.
    return SessionStatusState(
        phases = settledPhases.toImmutableList(),
        isTerminal = terminal,
        terminalStatus = snapshotStatus,
    )
}

/**
 * Reconciles a single phase's display state from its wire status and the
 * [PhasePlanSnapshot] overlay fields.
 *
 * Priority:
 * 1. Suspension overlay — if workflow is suspended at this phase, override to [PhaseStatus2.SUSPENDED].
 * 2. Wire-status base mapping; a running phase shows as ACTIVE only when it is the current phase.
 */
private fun resolvePhaseState(
    wireStatus: String,
    phaseName: String,
    currentPhase: String,
    isSuspended: Boolean,
    pendingQuizPhaseId: String?,
): PhaseStatus2 {
    // Suspension overlay: quiz-suspended phase takes display priority.
    if (isSuspended && phaseName.equals(pendingQuizPhaseId, ignoreCase = true)) {
        // A null pendingQuizPhaseId never matches, so suspension alone does not mark any phase.
        return PhaseStatus2.SUSPENDED
    }

    val domainStatus = PhaseStatus.parse(wireStatus)
    return when (domainStatus) {
        PhaseStatus.PENDING -> PhaseStatus2.PENDING
        PhaseStatus.RUNNING -> {
            // A RUNNING phase that is not the current phase is shown as PENDING, so at most the
            // current phase appears ACTIVE.
            if (phaseName.equals(currentPhase, ignoreCase = true)) PhaseStatus2.ACTIVE else PhaseStatus2.PENDING
        }

        PhaseStatus.COMPLETE, PhaseStatus.DEGRADED -> PhaseStatus2.COMPLETED
        PhaseStatus.FAILED -> PhaseStatus2.FAILED
        PhaseStatus.SKIPPED -> PhaseStatus2.SKIPPED
        // An unrecognised wire status also falls back to PENDING.
        null -> PhaseStatus2.PENDING
    }
}

/**
 * Reduces a single [SessionEvent] into [SessionStatusState], returning an updated copy.
 *
 * Event disposition:
 * - [SessionEventType.WORKFLOW_PHASE_CHANGED] advances the scoreboard (mark the running phase
 *   COMPLETED, flip the named phase to ACTIVE — or REDRAFTING if it was already COMPLETED) and
 *   clears the narration cursor.
 * - [SessionEventType.IMPLEMENTATION_PROGRESS] with a message updates the narration cursor.
 * - [SessionEventType.QUIZ_QUESTION] freezes the phase at SUSPENDED and surfaces the question text.
 * - [SessionEventType.WORKFLOW_COMPLETE] terminates the scoreboard with COMPLETED.
 * - [SessionEventType.DONE] with the `error` stop reason marks the scoreboard FAILED.
 * - [SessionEventType.WORKFLOW_FAILED] marks the scoreboard FAILED; the other error events do so
 *   unless [SessionEvent.recoverable] is true.
 * - All other event types pass through unchanged.
 */
fun applySessionEvent(
    state: SessionStatusState,
    event: SessionEvent,
): SessionStatusState {
    // Phase-reset markers from SessionStateHolder arrive over the same channel. The run marker
    // starts a fresh state with every phase back to PENDING; the placeholder marker is shown
    // as a cancel.
    if (
        event.type == SessionEventType.WORKFLOW_PHASE_CHANGED &&
        event.workflowPhase == RunStateLabel.NewRun.wire
    ) {
        // Only the phase list is carried over, with statuses and redraft counts reset. Every other
        // field, including the terminal flags and narration, comes from the constructor defaults.
        return SessionStatusState(
            phases = state.phases.map { it.copy(status = PhaseStatus2.PENDING, redraftCount = 0) }.toImmutableList(),
        )
    }
    // The run marker is compared exactly, but the placeholder marker is compared without regard to
    // case.
    if (
        event.type == SessionEventType.WORKFLOW_PHASE_CHANGED &&
        event.workflowPhase.equals(RunStateLabel.Stopped.wire, ignoreCase = true)
    ) {
        // This check sits before the terminal guard, so the placeholder marker relabels even a
        // finished run as stopped. Phase statuses are left as they were.
        return state.copy(
            isTerminal = true,
            terminalStatus = PhaseStatus2.CANCELLED,
            terminalMessage = DefaultStrings.get(UiText.CHAT_STATUS_STOPPED),
        )
    }

    // A terminal scoreboard only reopens when resetFromPhase finds a point to rewind to;
    // the event is then applied to the reopened state.
    if (state.isTerminal) {
        val resumed = resetFromPhase(state, event)
        // This recursion runs at most once, because the resumed state always has isTerminal =
        // false and skips this branch.
        return if (resumed != null) applySessionEvent(resumed, event) else state
    }

    return when (event.type) {
        SessionEventType.WORKFLOW_PHASE_CHANGED -> {
            // A phase change with no phase name leaves the state untouched.
            val nextPhase = event.workflowPhase ?: return state
            val advanced =
                state.phases.map { entry ->
                    when {
                        entry.phaseName.equals(nextPhase, ignoreCase = true) -> {
                            // A phase that is already COMPLETED is re-entering for a redraft
                            // pass: mark it REDRAFTING rather than ACTIVE.
                            val alreadyComplete = entry.status == PhaseStatus2.COMPLETED
                            entry.copy(
                                status = if (alreadyComplete) PhaseStatus2.REDRAFTING else PhaseStatus2.ACTIVE,
                                redraftCount =
                                    event.phasePlan
                                        ?.entries
                                        ?.firstOrNull { it.phase.name.equals(nextPhase, ignoreCase = true) }
                                        ?.redraftCount
                                        ?.takeIf { it > 0 } ?: when (!alreadyComplete) {
                                        true -> entry.redraftCount
                                        // No positive count in the plan: count the re-entry locally.
                                        false -> entry.redraftCount + 1
                                    },
                            )
                        }

                        // The phase that was running is closed out as COMPLETED before the named
                        // phase takes over.
                        entry.status == PhaseStatus2.ACTIVE || entry.status == PhaseStatus2.REDRAFTING -> {
                            entry.copy(status = PhaseStatus2.COMPLETED)
                        }

                        else -> {
                            entry
                        }
                    }
                }
            // Sync redraft counts from the event's phase plan when it carries one.
            val synced = advanced.applyRedraftCounts(event.phasePlan)
            // Narration belongs to the phase that just ended, so it is cleared here.
            state.copy(phases = synced.toImmutableList(), lastNarration = null)
        }

        SessionEventType.IMPLEMENTATION_PROGRESS -> {
            val narration =
                if (EventReducer.hasProgressMessage(event)) {
                    EventReducer.progressMessage(event, DefaultStrings)
                } else {
                    event.message
                }
            // A progress event with no resolvable text keeps the previous narration.
            narration?.let { state.copy(lastNarration = it) } ?: state
        }

        SessionEventType.QUIZ_QUESTION -> {
            // A quiz event without a phaseId is ignored.
            val targetPhase = event.phaseId ?: return state
            val questionText = event.questions.firstOrNull()?.text
            val suspended =
                state.phases.map { entry ->
                    when {
                        entry.phaseName.equals(targetPhase, ignoreCase = true) -> {
                            entry.copy(
                                status = PhaseStatus2.SUSPENDED,
                                quizSuspensionLabel = questionText,
                            )
                        }

                        // Clear any prior suspension on a different phase.
                        entry.status == PhaseStatus2.SUSPENDED -> {
                            // The other phase resumes as ACTIVE whatever its status was before the
                            // suspension.
                            entry.copy(status = PhaseStatus2.ACTIVE, quizSuspensionLabel = null)
                        }

                        else -> {
                            entry
                        }
                    }
                }
            state.copy(phases = suspended.toImmutableList())
        }

        SessionEventType.WORKFLOW_COMPLETE -> {
            val completed =
                state.phases
                    .map { entry ->
                        when {
                            // Phases that are already terminal, such as FAILED or SKIPPED, keep
                            // their status on completion.
                            entry.status.isTerminal -> entry
                            else -> entry.copy(status = PhaseStatus2.COMPLETED)
                        }
                    }.toImmutableList()
            val narration =
                (event.text ?: event.message)
                    ?.let { statusLabel(it) }
            state.copy(
                phases = completed,
                isTerminal = true,
                terminalStatus = PhaseStatus2.COMPLETED,
                terminalMessage = narration,
            )
        }

        SessionEventType.DONE -> {
            // The stop reason must be exactly "error"; any other reason, or null, leaves the state
            // unchanged.
            if (event.stopReason == "error") {
                markFailed(state, event.error ?: event.message ?: event.text)
            } else {
                state
            }
        }

        SessionEventType.WORKFLOW_FAILED,
        SessionEventType.ERROR,
        SessionEventType.TASK_FAILED,
        SessionEventType.IMPLEMENTATION_ERROR,
        SessionEventType.GUARD_VIOLATION,
        -> {
            // WORKFLOW_FAILED is always fatal; the other listed events are fatal only when not
            // recoverable.
            if (event.type == SessionEventType.WORKFLOW_FAILED || !event.recoverable) {
                markFailed(state, event.error ?: event.message ?: event.text)
            } else {
                state
            }
        }

        else -> {
            state
        }
    }
}

/**
 * True when [phase] is neither a terminal-failure label — the `FAILED_*` namespace plus the
 * [SessionStateHolder.FailedState] and [SessionStateHolder.PlaceholderState] labels — nor the
 * failed phase [stability] (compared without its `FAILED_` prefix).
 */
fun isFailedPhase(
    phase: String,
    stability: String?,
): Boolean {
    // The "FAILED_" prefix check ignores case.
    val isFailureLabel =
        phase.startsWith("FAILED_", ignoreCase = true) ||
            phase.equals(RunStateLabel.Failed.wire, ignoreCase = true) ||
            phase.equals(RunStateLabel.Stopped.wire, ignoreCase = true)
    // A null stability is never treated as the same phase.
    val isSamePhase = stability?.removePrefix("FAILED_")?.equals(phase, ignoreCase = true) == true
    return !isFailureLabel && !isSamePhase
}

/**
 * Reopens a terminal scoreboard. A phase change reopens a FAILED run only when [isFailedPhase]
 * accepts the named phase against the failed one; a quiz question always reopens it. The named
 * phase and everything after it go back to PENDING, while FAILED or CANCELLED phases before it
 * become COMPLETED. Returns null when the event does not reopen the scoreboard.
 */
private fun resetFromPhase(
    state: SessionStatusState,
    event: SessionEvent,
): SessionStatusState? {
    val targetPhase =
        when (event.type) {
            SessionEventType.WORKFLOW_PHASE_CHANGED -> {
                val phase = event.workflowPhase ?: return null
                if (state.terminalStatus != PhaseStatus2.FAILED) return null
                val failedPhase = state.phases.firstOrNull { it.status == PhaseStatus2.FAILED }?.phaseName
                // The named phase reopens a FAILED run only if it is not a failure label and not
                // the failed phase itself. For example, if the failed phase is "BUILD", a change
                // to "BUILD" or "FAILED_BUILD" returns null and the run stays terminal, while a
                // change to "TEST" rewinds from "TEST".
                if (isFailedPhase(phase, failedPhase)) phase else return null
            }
            SessionEventType.QUIZ_QUESTION -> event.phaseId
            else -> return null
        }

    val index = state.phases.indexOfFirst { it.phaseName.equals(targetPhase, ignoreCase = true) }
    // Only failed/cancelled phases that precede the resume point survive as COMPLETED;
    // phases from it onwards start over as PENDING.
    val fixed =
        state.phases.mapIndexed { i, entry ->
            when {
                // If the target phase is not in the list (index is -1), or a quiz event carries no
                // phaseId, no phase is reset to PENDING. The terminal flags are still cleared, and
                // FAILED or CANCELLED phases still become COMPLETED.
                i >= index && index >= 0 -> entry.copy(status = PhaseStatus2.PENDING, quizSuspensionLabel = null)
                entry.status == PhaseStatus2.FAILED || entry.status == PhaseStatus2.CANCELLED ->
                    entry.copy(status = PhaseStatus2.COMPLETED)
                else -> entry
            }
        }
    return state.copy(
        phases = fixed.toImmutableList(),
        isTerminal = false,
        terminalStatus = null,
        terminalMessage = null,
    )
}

/** Applies redraft counts from [plan] onto the live [phases] list. Never decreases a count. */
private fun List<PhaseItem>.applyRedraftCounts(plan: PhasePlan?): List<PhaseItem> {
    if (plan == null) return this
    return map { item ->
        val entry = plan.entries.firstOrNull { it.phase.name.equals(item.phaseName, ignoreCase = true) }
        // A phase missing from the plan keeps its count.
        if (entry != null && entry.redraftCount > item.redraftCount) {
            item.copy(redraftCount = entry.redraftCount)
        } else {
            item
        }
    }
}

/** Terminates the scoreboard as FAILED: in-flight phases fail, other unfinished phases count as passed. */
private fun markFailed(
    state: SessionStatusState,
    message: String?,
): SessionStatusState {
    val updated =
        state.phases.map { entry ->
            when (entry.status) {
                // In-flight states fail here, matching how mergeSnapshot settles a FAILED
                // snapshot.
                PhaseStatus2.ACTIVE, PhaseStatus2.REDRAFTING, PhaseStatus2.SUSPENDED ->
                    entry.copy(status = PhaseStatus2.FAILED)
                else ->
                    if (entry.status.isTerminal) entry else entry.copy(status = PhaseStatus2.COMPLETED)
            }
        }
    return state.copy(
        phases = updated.toImmutableList(),
        isTerminal = true,
        terminalStatus = PhaseStatus2.FAILED,
        terminalMessage = message,
    )
}
