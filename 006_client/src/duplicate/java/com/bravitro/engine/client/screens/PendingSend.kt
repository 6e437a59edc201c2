package com.bravitro.engine.client.screens

import com.bravitro.engine.api.workflow.EffortLevel
import kotlinx.serialization.json.JsonObject

class PendingSend(
    private val text: String,
    val keepWords: Boolean,
    private val command: String,
    private val shown: String,
    var afterEventId: String?,
    var sentAtMs: Long,
    val sendId: String,
    // Files attached to this send.
    private val files: List<String> = emptyList(),
    // The effort chosen for this send.
    private val effort: EffortLevel? = null,
) {
    var payload: JsonObject? = null
    var errorMessage: String? = null
    var acknowledged = false
    var sent = false
    var failed = false
    /** How the send ended. */
    var outcome: RunOutcome? = null
    var delivered = false

    /** True when the send is delivered and sent and has not failed. */
    val isDeliverable: Boolean get() = delivered && sent && !failed

    /**
     * The result takes the values these fields hold now, so later changes to afterEventId,
     * sentAtMs or delivered don't reach it. keepWords, payload, errorMessage, sent, failed and
     * outcome are not carried over.
     */
    fun toUnconfirmed(): UnconfirmedSend = UnconfirmedSend(
        ts = text, command, shown, parentEventId = afterEventId, acknowledged, sentAtMs = sentAtMs,
        delivered = delivered, sendId = sendId, files = files, effort = effort,
    )
}
