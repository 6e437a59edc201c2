/*
 * Turns phase keys and run-stage identifiers from the engine into display text. Known phase keys
 * map to UiString tokens resolved through the caller's StringResolver. Unknown phase keys fall
 * back to a title-cased form of the key itself, while unknown run stages yield null so the caller
 * decides what to show. Both tables are fixed at load time and the functions keep no other state.
 */
package com.bravitro.engine.client.screens

import com.bravitro.engine.client.strings.StringResolver
import com.bravitro.engine.client.strings.UiString
import com.bravitro.engine.core.state.StateKeys
import com.bravitro.engine.core.state.WorkflowPhase

/*
 * Localizes workflow phase and run-stage identifiers into user-facing labels through the
 * given [StringResolver], with a readable fallback for unknown phase keys.
 */

/** Phase protocol key to a localized label token. */
private val phaseLabels: Map<String, UiString> = mapOf(
    StateKeys.WorkflowPhaseKey.key() to UiString.PHASE_LABEL_STARTING,
    WorkflowPhase.GettingReadyPhase.name to UiString.PHASE_LABEL_GETTING_READY,
    WorkflowPhase.InterpretPhase.name to UiString.PHASE_LABEL_INTERPRET,
    WorkflowPhase.SkillGatePhase.name to UiString.PHASE_LABEL_SKILL_GATE,
    WorkflowPhase.PlanningPhase.name to UiString.PHASE_LABEL_QUIZ1,
    WorkflowPhase.ResearchPhase.name to UiString.PHASE_LABEL_RESEARCH,
    WorkflowPhase.SynthesisPhase.name to UiString.PHASE_LABEL_SYNTHESIS,
    WorkflowPhase.Quiz2Phase.name to UiString.PHASE_LABEL_QUIZ2,
    WorkflowPhase.FinishedPhase.name to UiString.PHASE_LABEL_PREREQUISITE_VERIFY,
    WorkflowPhase.SpecifyPhase.name to UiString.PHASE_LABEL_SPECIFY,
    WorkflowPhase.PlanPhase.name to UiString.PHASE_LABEL_PLAN,
    WorkflowPhase.RunningPhase.name to UiString.PHASE_LABEL_IMPLEMENT,
    WorkflowPhase.RedraftingPhase.name to UiString.PHASE_REDAFTING,
    WorkflowPhase.EvaluatePhase.name to UiString.PHASE_LABEL_EVALUATE,
    WorkflowPhase.RenderPhase.name to UiString.PHASE_LABEL_RENDER,
    WorkflowPhase.FinishPhase.name to UiString.PHASE_LABEL_FINISH,
    StateKeys.DefaultRunKeys.key() to UiString.CHAT_STATUS_STOPPED,
    StateKeys.ResumeKey.key() to UiString.PHASE_LABEL_RESUMING,
    "ANSWER" to UiString.PHASE_LABEL_ANSWER,
)

/** Run-stage identifiers sent by the engine to localized labels. */
private val runStageLabels: Map<String, UiString> = mapOf(
    "understanding" to UiString.RUN_STAGE_UNDERSTANDING,
    "researching" to UiString.RUN_STAGE_RESEARCHING,
    "planning" to UiString.RUN_STEP_PLANNING,
    "writing" to UiString.RUN_STAGE_WRITING,
    "checking" to UiString.RUN_STAGE_CHECKING,
)

/** Localize a phase key, with a humanized last-resort fallback for unknown keys. */
internal fun localizePhaseLabel(text: String, resolver: StringResolver): String {
    // Input is trimmed and uppercased before the table lookup, and a hit returns the resolved
    // string at once; anything else falls through to the fallback.
    phaseLabels[text.trim().uppercase()]?.let { resolver.resolve(it) }?.let { return it }

    // Underscores and spaces both split words, and blank pieces from repeated separators are
    // dropped.
    val parts = text.trim().split('_', ' ').filter { it.isNotBlank() }
    val fallback = parts.joinToString(" ") { part -> capitalizeWords(part) }
    // Example: "waiting_for  input" yields "Waiting For Input"; text made only of separators, such
    // as "__", leaves an empty fallback, so the raw text is returned unchanged.
    return if (fallback.isNotBlank()) fallback else text
}

/** Localize a run-stage identifier, or null when unknown. */
internal fun localizeRunStage(text: String, resolver: StringResolver): String? =
    runStageLabels[text]?.let { resolver.resolve(it) }

/**
 * Lowercases the whole piece before raising its first character, so "rESEARCH" becomes "Research";
 * each call handles one already-split piece.
 */
private fun capitalizeWords(text: String): String =
    text.lowercase().replaceFirstChar { it.uppercase() }
