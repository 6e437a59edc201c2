package com.bravitro.engine.client.screens

import androidx.compose.runtime.Immutable
import com.bravitro.engine.api.workflow.EffortLevel

/**
 * The "go deeper" action on an answer: the [effort] level it asks for and its click handler.
 */
@Immutable
internal data class AnswerDeeper(
    val effort: EffortLevel,
    val onClick: () -> Unit,
)
