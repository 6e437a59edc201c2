/*
 * Serializable request carrying one session phase's answers, with snake_case wire names for the
 * ids.
 */
package com.bravitro.engine.api.quiz

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only the session and phase ids must be supplied; answers defaults to empty, quizId to null,
 * automatic to false.
 */
@Serializable
data class QuizAnswerRequest(
    @SerialName("session_id") val sessionId: String,
    @SerialName("phase_id") val phaseId: String,
    val answers: Map<String, String> = emptyMap(),
    @SerialName("quiz_id") val quizId: String? = null,
    val automatic: Boolean = false,
)
