package com.bravitro.engine.client.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Card
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import com.bravitro.engine.client.screens.state.PhaseStatus2
import com.bravitro.engine.client.screens.state.SessionStatusState
import com.bravitro.engine.client.strings.StringResolver
import com.bravitro.engine.client.strings.UiText
import com.bravitro.engine.core.state.RunStateLabel
import com.bravitro.engine.core.state.WorkflowState
import com.bravitro.engine.core.state.WorkflowPhase

/** Phase identifiers (upper-cased) mapped to their display labels. */
private val phaseLabels: Map<String, UiText> = mapOf(
    WorkflowState.StartingState.name to UiText.PHASE_LABEL_STARTING,
    WorkflowPhase.GettingReady.name to UiText.PHASE_LABEL_GETTING_READY,
    WorkflowPhase.Interpret.name to UiText.PHASE_LABEL_INTERPRET,
    WorkflowPhase.SkillGate.name to UiText.PHASE_LABEL_SKILL_GATE,
    WorkflowPhase.Quiz1.name to UiText.PHASE_LABEL_QUIZ1,
    WorkflowPhase.Research.name to UiText.PHASE_LABEL_RESEARCH,
    WorkflowPhase.Synthesis.name to UiText.PHASE_LABEL_SYNTHESIS,
    WorkflowPhase.Quiz2.name to UiText.PHASE_LABEL_QUIZ2,
    WorkflowPhase.PrerequisiteVerify.name to UiText.PHASE_LABEL_PREREQUISITE_VERIFY,
    WorkflowPhase.Specify.name to UiText.PHASE_LABEL_SPECIFY,
    WorkflowPhase.Plan.name to UiText.PHASE_LABEL_PLAN,
    WorkflowPhase.Implement.name to UiText.PHASE_LABEL_IMPLEMENT,
    WorkflowPhase.Redrafting.name to UiText.PHASE_REDAFTING,
    WorkflowPhase.Evaluate.name to UiText.PHASE_LABEL_EVALUATE,
    WorkflowPhase.Render.name to UiText.PHASE_LABEL_RENDER,
    WorkflowPhase.Finish.name to UiText.PHASE_LABEL_FINISH,
    RunStateLabel.Stopped.wire to UiText.CHAT_STATUS_STOPPED,
    WorkflowState.ResumingState.name to UiText.PHASE_LABEL_RESUMING,
    "ANSWER" to UiText.PHASE_LABEL_ANSWER,
)

/** Run-stage codes mapped to their display labels. */
private val runStageLabels: Map<String, UiText> = mapOf(
    "understanding" to UiText.RUN_STAGE_UNDERSTANDING,
    "researching" to UiText.RUN_STAGE_RESEARCHING,
    "planning" to UiText.RUN_STEP_PLANNING,
    "writing" to UiText.RUN_STAGE_WRITING,
    "checking" to UiText.RUN_STAGE_CHECKING,
)

/**
 * "What's Happening" card.
 *
 * Renders a single, prominent card showing the currently-active phase name and,
 * if available, how far through the overall workflow the engine is.
 * An elapsed duration is appended when [phaseElapsedMs] is positive.
 *
 * <p>Design constraints:
 * <ul>
 *   <li>Uses display-layer strings from [StringResolver] — no hardcoded English literals.</li>
 *   <li>Phase names shown are human-readable labels, not snake_case identifiers.</li>
 *   <li>Hidden entirely when the run is terminal.</li>
 * </ul>
 *
 * @param state          The resolved [SessionStatusState] snapshot.
 * @param catalog        Locale string resolver.
 * @param healthAgeMs    Health poll age in ms.
 * @param healthVerdict  Health verdict from the poll response.
 * @param phaseElapsedMs Elapsed ms since the current phase started; null hides the duration.
 * @param onReconnect    Called when the user presses Reconnect in the stale-indicator row.
 * @param onAbort        Called when the user presses Abort in the stale-indicator row.
 */
@Composable
fun WorkingCanvas(
    state: SessionStatusState,
    catalog: StringResolver,
    healthAgeMs: Long?,
    healthVerdict: String?,
    modifier: Modifier = Modifier,
    phaseElapsedMs: Long? = null,
    onReconnect: (() -> Unit)? = null,
    onAbort: (() -> Unit)? = null,
) {
    // Terminal runs render nothing at all, not even an empty card.
    if (state.isTerminal) return

    // The first ACTIVE or SUSPENDED phase wins; when none exists the index is -1, getOrNull yields
    // null and the headline falls back to the generic active label.
    val activePhaseIndex = state.phases.indexOfFirst {
        it.status == PhaseStatus2.ACTIVE || it.status == PhaseStatus2.SUSPENDED
    }
    val activePhase = state.phases.getOrNull(activePhaseIndex)
    val totalPhases = state.phases.size
    // Converts the zero-based index to a one-based step, e.g. index 2 of 5 phases shows as step 3
    // of 5.
    val stepIndex = if (activePhaseIndex >= 0) activePhaseIndex + 1 else null

    // Stalled when the health poll is older than two minutes or the verdict says so.
    val healthStalled = (healthAgeMs != null && healthAgeMs > 120_000L) || healthVerdict == "stalled"

    Card(modifier = modifier.fillMaxWidth().padding(16.dp)) {
        Column(modifier = Modifier.padding(20.dp)) {
            // Phase name — large headline.
            val phaseName = activePhase?.let { resolveLabel(it.phaseName, catalog) }
                ?: catalog.resolve(UiText.PHASE_ACTIVE)
            Text(
                text = phaseName,
                style = MaterialTheme.typography.titleMedium,
                color = MaterialTheme.colorScheme.onSurface,
            )

            // Step counter and elapsed.
            val subtitleParts = buildList {
                stepIndex?.let { step ->
                    add(catalog.resolve(UiText.PHASE_POSITION, step.toString(), totalPhases.toString()))
                }
                // Zero or negative elapsed values are treated like null, so no duration is shown.
                phaseElapsedMs?.takeIf { it > 0 }?.let { elapsed ->
                    add(catalog.resolve(UiText.PHASE_ELAPSED, formatDuration(elapsed)))
                }
            }
            // The spacer and subtitle are omitted together, so no stray gap remains when there is
            // neither a step nor a duration.
            if (subtitleParts.isNotEmpty()) {
                Spacer(Modifier.size(6.dp))
                Text(
                    text = subtitleParts.joinToString(" · "),
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 2,
                )
            }

            // Stale indicator row.
            if (healthStalled) {
                Spacer(Modifier.size(10.dp))
                // Whole minutes, truncated: 150_000 ms gives 2. When the stall comes only from the
                // verdict and the age is null, this shows 0.
                val staleMin = ((healthAgeMs ?: 0L) / 60_000L).coerceAtLeast(0)
                Text(
                    text = catalog.resolve(UiText.RUN_STALLED, staleMin.toString()),
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.error,
                    modifier = Modifier.testTag("engine.session_detail.staleness_indicator"),
                )
                // The button row, and its spacer, appear only when at least one callback is
                // supplied; each button is shown independently.
                if (onReconnect != null || onAbort != null) {
                    Spacer(Modifier.size(8.dp))
                    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        if (onReconnect != null) {
                            TextButton(onClick = onReconnect) {
                                Text(catalog.resolve(UiText.RECONNECT))
                            }
                        }
                        if (onAbort != null) {
                            TextButton(onClick = onAbort) {
                                Text(catalog.resolve(UiText.ABORT))
                            }
                        }
                    }
                }
            }
        }
    }
}

/** Format milliseconds as a human-readable duration string (e.g. "2:34"). */
private fun formatDuration(ms: Long): String {
    // Sub-second remainders are dropped, so 999 ms formats as "0:00" even though it passed the
    // positive check.
    val totalSeconds = ms / 1000
    val hours = totalSeconds / 3600
    val minutes = (totalSeconds % 3600) / 60
    val seconds = totalSeconds % 60
    // Hours appear only from 3600 s up: 3_725_000 ms gives "1:02:05", while 154_000 ms gives
    // "2:34" with unpadded minutes.
    return if (hours > 0) "$hours:${minutes.toString().padStart(2, '0')}:${seconds.toString().padStart(2, '0')}"
    else "$minutes:${seconds.toString().padStart(2, '0')}"
}

/**
 * Resolves a human-readable display label for any engine-origin identifier.
 *
 * Tries: exact match on uppercase name -> then capitalise words split on underscores/spaces.
 * Avoids displaying raw enum names or snake_case identifiers to end users.
 */
fun resolveLabel(raw: String, catalog: StringResolver): String {
    // Lookup is case-insensitive only because keys are compared upper-cased; a phaseLabels key
    // that is not already upper-case can never match.
    val upper = raw.trim().uppercase()
    phaseLabels[upper]?.let { uiText ->
        val resolved = catalog.resolve(uiText)
        // A null from the resolver falls through to the word-capitalising fallback instead of
        // showing nothing.
        if (resolved != null) return resolved
    }
    // Fallback: capitalise the identifier's words.
    return raw.trim()
        .split('_', ' ')
        .filter { it.isNotBlank() }
        .joinToString(" ") { it.lowercase().replaceFirstChar { c -> c.uppercase() } }
        .ifBlank { raw }
}

/** Localised label for a run-stage code, or null when the code is unknown. */
fun lookupStageLabel(code: String, catalog: StringResolver): String? {
    // Run-stage codes are matched exactly, with no trimming or case folding, unlike phase
    // identifiers.
    val uiText = runStageLabels[code] ?: return null
    return catalog.resolve(uiText)
}
