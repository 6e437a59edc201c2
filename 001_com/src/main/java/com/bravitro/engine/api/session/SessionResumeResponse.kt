/*
 * Serializable reply for resuming a run, mapping snake_case JSON keys to properties.
 */
package com.bravitro.engine.api.session

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * A missing session_id decodes as null, while status has no default.
 */
@Serializable
data class SessionResumeResponse(
    @SerialName("run_id") val runId: String,
    @SerialName("session_id") val sessionId: String? = null,
    val status: String,
)
