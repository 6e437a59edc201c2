/*
 * Models one quiz question for kotlinx.serialization, mapping snake_case JSON keys onto camelCase
 * properties.
 */
package com.bravitro.engine.api.quiz

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only id and text lack defaults, so input missing any other key still decodes; required defaults
 * to true, the other flags to false, nullable fields to null, and options to an empty list.
 */
@Serializable
data class QuizQuestionDto(
    val id: String,
    val text: String,
    val options: List<QuizOptionDto> = emptyList(),
    @SerialName("multi_select") val multiSelect: Boolean = false,
    val required: Boolean = true,
    @SerialName("default_answer") val defaultAnswer: String? = null,
    @SerialName("quiz_id") val quizId: String? = null,
    @SerialName("free_text") val freeText: Boolean = false,
    val unreviewed: Boolean = false,
    val importance: QuestionImportance? = null,
    @SerialName("allows_own_answer") val allowsOwnAnswer: Boolean = false,
    @SerialName("recommended_reason") val recommendedReason: String? = null,
)
