/*
 * Holds one phase's quiz answers as an immutable, serializable value for Compose screens.
 */
package com.bravitro.engine.client.screens

import androidx.compose.runtime.Immutable
import kotlinx.collections.immutable.ImmutableList
import kotlinx.serialization.Serializable

/**
 * The answers list is serialized through QuizAnswerLineListSerializer.
 */
@Serializable
@Immutable
data class QuizAnswerSummary(
    val phaseId: String,
    @Serializable(with = QuizAnswerLineListSerializer::class)
    val answers: ImmutableList<QuizAnswerLine>
)
