/*
 * Builds the ordered detail rows for a session's run from its status state. It returns no rows
 * when there are no phases or every phase is pending, and a fixed completed pair when the session
 * is terminal. Otherwise it locates the active or suspended phase, derives done counts, and builds
 * a headline naming that phase and its successor plus a progress fraction. Optional estimate,
 * target, elapsed, phase-elapsed and narration rows follow, and listOfNotNull drops any that are
 * absent while keeping the order.
 */
package com.bravitro.engine.client.screens

import com.bravitro.engine.api.workflow.EffortLevel
import com.bravitro.engine.client.screens.state.PhaseStatus2
import com.bravitro.engine.client.screens.state.SessionStatusState
import com.bravitro.engine.client.screens.state.formatDuration
import com.bravitro.engine.client.screens.state.isOverLimit
import com.bravitro.engine.client.screens.state.phaseLabel
import com.bravitro.engine.client.screens.state.runTargetLabel
import com.bravitro.engine.client.screens.state.statusLabel
import com.bravitro.engine.client.strings.StringResolver
import com.bravitro.engine.client.strings.UiText
import com.bravitro.engine.core.state.WorkflowPhase

fun buildRunDetailRows(
    state: SessionStatusState,
    resolver: StringResolver,
    effort: EffortLevel?,
    phaseElapsedMs: Long?,
): List<DetailRow> {
    val total = state.phases.size
    if (total == 0) return emptyList()

    // Nothing to show while every phase is still pending.
    if (state.allPhasesPending) return emptyList()

    // Terminal sessions show all phases done, such as "4/4", whatever the individual phase
    // statuses are.
    if (state.isTerminal) {
        return listOf(
            DetailRow(text = resolver.resolve(UiText.PHASE_COMPLETED)),
            DetailRow(
                text = "$total/$total",
                description = "engine.session_detail.run_phases_complete",
            ),
        )
    }

    val phases = state.phases
    val activeIdx =
        phases.indexOfFirst { it.status == PhaseStatus2.ACTIVE || it.status == PhaseStatus2.SUSPENDED }
    // An active phase at index 2 means two phases are done; with no active phase, phases with a
    // terminal status are counted instead.
    val phasesComplete =
        if (activeIdx >= 0) activeIdx else phases.count { it.status.isTerminal }
    // Prefer the last phase that has left PENDING; otherwise use the completed count,
    // capped to the last index.
    val lastNonPendingIdx = phases.indexOfLast { it.status != PhaseStatus2.PENDING }
    // Example with 4 phases and no active phase: 3 terminal phases are capped to index 3, but if
    // the last phase that left PENDING is index 2, then 2 is used.
    val displayDoneCount = phasesComplete
        .coerceAtMost((total - 1).coerceAtLeast(0))
        .let { if (lastNonPendingIdx >= 0) lastNonPendingIdx else it }

    // Label the active phase with its successor; a final-step successor uses its own format.
    val headline = run {
        // With no active or suspended phase, the headline names the phase at displayDoneCount.
        val activeAt = if (activeIdx >= 0) activeIdx else displayDoneCount
        val active = phases.getOrNull(activeAt)
        val nextIdx = (if (activeIdx >= 0) activeIdx else phasesComplete) + 1
        val next = phases.getOrNull(nextIdx)
        // A missing successor compares as not equal, so the final-step format is not chosen.
        val nextIsFinalStep = next?.phaseName.equals(WorkflowPhase.Finish.name, ignoreCase = true)
        when {
            active != null && nextIsFinalStep ->
                resolver.resolve(UiText.RUN_STATUS_FINAL_STEP, phaseLabel(active.phaseName, resolver))
            active != null && next != null ->
                "${phaseLabel(active.phaseName, resolver)} \u00b7 ${resolver.resolve(UiText.PHASE_RAIL_NEXT)} ${phaseLabel(next.phaseName, resolver)}"
            active != null -> phaseLabel(active.phaseName, resolver)
            else -> resolver.resolve(UiText.PHASE_ACTIVE)
        }
    }

    // Counts the current phase as in progress: active index 1 of 4 gives "2/4", clamped to the
    // range 1..total.
    val progressValue = "${(phasesComplete + 1).coerceAtMost(total).coerceAtLeast(1)}/$total"
    val min = state.estimatedMinutesMin
    val max = state.estimatedMinutesMax
    // The estimate row needs both bounds, a positive max and min not above max.
    val estimated = if (min != null && max != null && max > 0 && min <= max) {
        resolver.resolve(UiText.RUN_STATUS_ESTIMATE, min, max)
    } else null
    // Emphasis comes from isOverLimit, using elapsed time, the max estimate and the overContract
    // flag.
    val elapsed = state.elapsedMs?.let {
        DetailRow(
            text = resolver.resolve(UiText.RUN_STATUS_ELAPSED, formatDuration(it)),
            description = "engine.session_detail.run_elapsed",
            emphasized = isOverLimit(it, state.estimatedMinutesMax, state.overContract),
        )
    }

    val effortLevel = effort
    val target = if (effortLevel != null) runTargetLabel(effortLevel, state.estimatedMinutesMin, state.estimatedMinutesMax) else null

    return listOfNotNull(
        DetailRow(text = headline),
        DetailRow(
            text = progressValue,
            description = "engine.session_detail.run_phases_complete",
        ),
        estimated?.takeIf { target == null }?.let { DetailRow(text = it) },
        target?.let {
            DetailRow(text = it, description = "engine.session_detail.run_tier_target")
        },
        elapsed,
        phaseElapsedMs?.let {
            DetailRow(
                text = resolver.resolve(UiText.RUN_STATUS_PHASE_ELAPSED, formatDuration(it)),
                description = "engine.session_detail.run_phase_elapsed",
            )
        },
        state.lastNarration?.let { DetailRow(text = statusLabel(it, resolver)) },
    )
}
