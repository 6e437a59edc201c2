/*
 * Serializable follow-up suggestion request: a session's request, its answer and optional
 * modifiers.
 */
package com.bravitro.engine.api.command

import com.bravitro.engine.api.workflow.WorkflowModifiers
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The session id uses the JSON key session_id, and modifiers may be left out.
 */
@Serializable
data class FollowUpSuggestRequest(
    @SerialName("session_id") val sessionId: String,
    val request: String,
    val answer: String,
    val modifiers: WorkflowModifiers? = null,
)
