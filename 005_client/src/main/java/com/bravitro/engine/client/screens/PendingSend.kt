package com.bravitro.engine.client.screens

import kotlinx.serialization.json.JsonObject

/**
 * An in-flight send and its delivery status.
 */
class PendingSend(
    private val text: String,
    val keepWords: Boolean,
    private val command: String,
    private val shown: String,
    var afterEventId: String?,
    var sentAtMs: Long,
    val sendId: String,
) {
    var receiptId: String? = null
    var echoed = false
    var delivered = false
    var failed = false
    var queued = false
    var payload: JsonObject? = null

    /**
     * Sendable only once queued and delivered, and not after a failure.
     */
    val isSendable: Boolean get() = queued && delivered && !failed

    /**
     * Snapshots the current afterEventId, echoed, sentAtMs and queued values; later changes to
     * this send are not reflected.
     */
    fun toUnconfirmed() = UnconfirmedSend(text, command, shown, afterEventId, echoed, sentAtMs, queued, sendId)
}
