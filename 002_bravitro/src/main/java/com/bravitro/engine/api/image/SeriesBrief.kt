package com.bravitro.engine.api.image

import com.bravitro.engine.api.quiz.QuizQuestionDto
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * A planned image series together with its quiz questions and estimated costs in USD.
 */
@Serializable
data class SeriesBrief(
    val plan: SeriesPlan? = null,
    val questions: List<QuizQuestionDto> = emptyList(),
    @SerialName("estimate_usd")
    val estimateUsd: Double = 0.0,
    @SerialName("anchor_estimate_usd")
    val anchorEstimateUsd: Double = 0.0,
    val note: String? = null,
)
