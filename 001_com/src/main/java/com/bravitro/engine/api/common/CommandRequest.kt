/*
 * Serializable command sent for a session, optionally with arguments and workflow modifiers.
 */
package com.bravitro.engine.api.common

import com.bravitro.engine.api.workflow.WorkflowModifiers
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The JSON key session_id maps to sessionId; omitted args and modifiers decode as null.
 */
@Serializable
data class CommandRequest(
    @SerialName("session_id")
    val sessionId: String,
    val command: String,
    val args: String? = null,
    val modifiers: WorkflowModifiers? = null,
)
