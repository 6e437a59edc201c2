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

    // the lost-answer replay (ChatSendCoordinator.sendWithReplay)
    private var recordRead = false
    private var retried = false
    private var inputRestored = false

    /** True when this send went as a note to the running work (what [toUnconfirmed] stores as its note). */
    fun isNote(): Boolean = echoed

    /** The token a repeat of this send carries, so the server answers it once: its send id. */
    fun callerToken(): String? = sendId

    /** The chat's server record was read for this send (at most once). */
    fun isRecordRead(): Boolean = recordRead
    fun setRecordRead(read: Boolean) {
        recordRead = read
    }

    fun setRetried(value: Boolean) {
        retried = value
    }

    /** The words may go back to the composer: the send did not keep them there. */
    fun canRestoreInput(): Boolean = !keepWords

    /** The words of this send were put back into the composer. */
    fun hadHeldInput(): Boolean = inputRestored
    fun setInputRestored(restored: Boolean) {
        inputRestored = restored
    }

    /**
     * Snapshots the current afterEventId, echoed, sentAtMs and queued values; later changes to
     * this send are not reflected.
     */
    fun toUnconfirmed() = UnconfirmedSend(text, command, shown, afterEventId, echoed, sentAtMs, queued, sendId)
}
