package com.bravitro.engine.api.workspace

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Cloud requests files from the extension to complete a workspace turn
 * (receives cloud → extension).
 *
 * @param requestId Identifies this request.
 * @param files     Paths the extension must supply.
 * @param deadlineEpochMs Unix epoch ms by which all files should arrive.
 */
@Serializable
data class FilesNeeded(
    @SerialName("request_id") val requestId: String,
    val files: List<NeededFile>,
    @SerialName("deadline_epoch_ms") val deadlineEpochMs: Long
) {
    /**
     * Both windows are constants in milliseconds, shared by every instance. WAIT_MS gives 60
     * seconds for requested files and ANSWER_WAIT_MS gives 20 seconds while an answer is pending.
     */
    companion object {
        /** Wait window for requested files, in milliseconds. */
        const val WAIT_MS = 60_000L

        /** Wait window while an answer is pending, in milliseconds. */
        const val ANSWER_WAIT_MS = 20_000L
    }
}
