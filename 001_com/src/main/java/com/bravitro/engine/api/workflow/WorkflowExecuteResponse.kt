/*
 * Defines a kotlinx-serialized data class whose session and tier fields use snake_case JSON keys.
 */
package com.bravitro.engine.api.workflow

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every property has a default, so decoding accepts missing keys: status becomes "started" and the
 * rest become null.
 */
@Serializable
data class WorkflowExecuteResponse(
    @SerialName("session_id") val sessionId: String? = null,
    val status: String = "started",
    val phase: String? = null,
    @SerialName("effective_tier") val effectiveTier: String? = null,
    @SerialName("requested_tier") val requestedTier: String? = null
)
