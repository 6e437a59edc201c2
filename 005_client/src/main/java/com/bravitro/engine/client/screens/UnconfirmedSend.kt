package com.bravitro.engine.client.screens

import com.bravitro.engine.api.workflow.EffortLevel
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Stored sends written before dispatched and send_id existed still decode, taking the defaults
 * below; afterEventId may be null.
 */
@Serializable
data class UnconfirmedSend(
    val text: String,
    val command: String,
    val shown: String,
    @SerialName("after_event_id") val afterEventId: String?,
    val note: Boolean,
    @SerialName("sent_at_ms") val sentAtMs: Long,
    // true when absent from the stored data
    val dispatched: Boolean = true,
    // null when absent from the stored data
    @SerialName("send_id") val sendId: String? = null,
    // the effort the send was made at; null when absent from the stored data
    val effort: EffortLevel? = null,
)
