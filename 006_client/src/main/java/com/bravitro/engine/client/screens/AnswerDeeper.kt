package com.bravitro.engine.client.screens

import androidx.compose.runtime.Immutable
import com.bravitro.engine.api.workflow.EffortLevel

/**
 * The effort level of a document together with the action run when it is
 * clicked.
 */
@Immutable
data class AnswerDeeper(
    val effort: EffortLevel,
    val onClick: () -> Unit,
)
