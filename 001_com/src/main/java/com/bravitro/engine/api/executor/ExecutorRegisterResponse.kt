/*
 * Serializable registration reply; all three fields are required, with sessionId read from the
 * session_id JSON key.
 */
package com.bravitro.engine.api.executor

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class ExecutorRegisterResponse(
    val status: String,
    @SerialName("session_id") val sessionId: String,
    val verify: Boolean,
)
