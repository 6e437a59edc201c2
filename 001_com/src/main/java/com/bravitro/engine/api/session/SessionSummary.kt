/*
 * Carries one session's metadata for kotlinx.serialization under snake_case keys. Only sessionId,
 * createdAt and lastActivity must be present; every other property has a null or false default
 * that is used when its key is absent.
 */
package com.bravitro.engine.api.session

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Serializable summary of a session.
 *
 * [terminalClassification] is `null` until the session has a terminal classification.
 */
@Serializable
data class SessionSummary(
    @SerialName("session_id") val sessionId: String,
    @SerialName("created_at") val createdAt: String,
    @SerialName("last_activity") val lastActivity: String,
    @SerialName("plan_id") val planId: String? = null,
    @SerialName("terminal_classification") val terminalClassification: SessionTerminalClass? = null,
    @SerialName("read_only") val readOnly: Boolean = false,
    val title: String? = null,
    val active: Boolean = false,
    @SerialName("awaiting_answers") val awaitingAnswers: Boolean = false,
    @SerialName("memory_off") val memoryOff: Boolean = false,
) {
    /**
     * Empty, so it serves only as a receiver for extension members.
     */
    companion object
}
