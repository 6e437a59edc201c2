package com.bravitro.engine.client.screens

import androidx.compose.runtime.Immutable
import kotlinx.collections.immutable.ImmutableList
import kotlinx.serialization.Serializable

/**
 * Summary of a quiz phase: the phase id and the answer lines given in it.
 */
@Serializable
@Immutable
data class QuizAnswerSummary(
    val phaseId: String,
    @Serializable(with = QuizAnswerLineListSerializer::class)
    val answers: ImmutableList<QuizAnswerLine>,
)
