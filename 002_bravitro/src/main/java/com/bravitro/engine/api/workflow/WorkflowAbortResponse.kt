/*
 * Serializable result of an abort, giving its status, session id and phase, plus an optional found
 * value that defaults to null when absent.
 */
package com.bravitro.engine.api.workflow

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class WorkflowAbortResponse(
    val status: String,
    @SerialName("session_id")
    val sessionId: String,
    val phase: String,
    // "run" | "queued" | "send" | "nothing"
    val found: String? = null,
) {
    /**
     * These constants name the values that found is meant to hold, but the class does not enforce
     * them.
     */
    companion object {
        const val FOUND_RUN: String = "run"
        const val FOUND_QUEUED: String = "queued"
        const val FOUND_SEND: String = "send"
        const val FOUND_NOTHING: String = "nothing"
    }
}
