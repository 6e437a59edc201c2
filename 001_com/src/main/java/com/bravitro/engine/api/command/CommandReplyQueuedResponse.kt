/*
 * Defines a kotlinx-serializable response record whose properties map to snake_case JSON keys;
 * only currentPhase may be null.
 */
package com.bravitro.engine.api.command

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class CommandReplyQueuedResponse(
    @SerialName("routed_to") val routedTo: String,
    @SerialName("session_id") val sessionId: String,
    @SerialName("current_phase") val currentPhase: String?,
    @SerialName("queued_text") val queuedText: String,
    @SerialName("queued_count") val queuedCount: Int,
) {
    companion object {
        /**
         * A compile-time constant, usable as CommandReplyQueuedResponse.PENDING_CORRECTION without
         * an instance.
         */
        const val PENDING_CORRECTION: String = "pending_correction"
    }
}
