/*
 * Request body naming a session to resume, with optional answers keyed by string.
 */
package com.bravitro.engine.api.workflow

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Decoding requires only session_id; the other fields default to null when absent.
 */
@Serializable
data class WorkflowResumeRequest(
    @SerialName("session_id") val sessionId: String,
    val answers: Map<String, String>? = null,
    @SerialName("phase_id") val phaseId: String? = null,
    @SerialName("quiz_id") val quizId: String? = null,
)
