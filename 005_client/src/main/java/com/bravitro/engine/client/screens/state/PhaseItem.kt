package com.bravitro.engine.client.screens.state

import androidx.compose.runtime.Immutable

/**
 * A single entry in the visual phase plan.
 *
 * @param phaseName Workflow phase name.
 * @param status Current execution status.
 * @param quizSuspensionLabel Optional quiz suspension label.
 * @param redraftCount Number of times this phase has been redrafted.
 */
@Immutable
data class PhaseItem(
    val phaseName: String,
    val status: PhaseStatus2,
    val quizSuspensionLabel: String? = null,
    val redraftCount: Int = 0,
)
