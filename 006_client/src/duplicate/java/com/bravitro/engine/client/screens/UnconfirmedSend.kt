package com.bravitro.engine.client.screens

import com.bravitro.engine.api.workflow.EffortLevel
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * One chat input that has been sent but not yet confirmed as received.
 */
@Serializable
internal data class UnconfirmedSend(
    val text: String,
    val command: String,
    /** The prompt as shown and sent. */
    val shown: String,
    /** Event id the send was made after; null when there was none. */
    @SerialName("after_event_id") val afterEventId: String?,
    /** Whether this send is a note rather than a prompt. */
    val note: Boolean,
    @SerialName("sent_at_ms") val sentAtMs: Long,
    /** Whether the send has already been dispatched. */
    val dispatched: Boolean = true,
    /** Id carried with the send. */
    @SerialName("send_id") val sendId: String? = null,
    /** File paths carried with the send. */
    val files: List<String> = emptyList(),
    val effort: EffortLevel? = null,
)
