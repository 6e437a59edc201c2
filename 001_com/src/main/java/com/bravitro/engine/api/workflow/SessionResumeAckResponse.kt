/*
 * Serializable acknowledgement carrying run, session and status strings.
 */
package com.bravitro.engine.api.workflow

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only runId is renamed to run_id; sessionId keeps its camelCase key.
 */
@Serializable
data class SessionResumeAckResponse(
    @SerialName("run_id") val runId: String,
    val sessionId: String,
    val status: String,
)
