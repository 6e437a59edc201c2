package com.bravitro.engine.api.workspace

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * One band of session file-size limits. The numeric fields live in bytes so the
 * UI can format them however it likes.
 */
@Serializable
data class FileLimitBand(
    /** Band name. */
    val name: String,
    /** Largest single file (bytes) the band allows. */
    @SerialName("per_file_bytes") val perFileBytes: Long,
    /** Largest total session (bytes) the band allows. */
    @SerialName("session_bytes") val sessionBytes: Long,
    /** Largest total account storage in bytes that the band allows. */
    @SerialName("account_bytes") val accountBytes: Long,
    /** Maximum files permitted in one session. */
    @SerialName("files_per_session") val filesPerSession: Int,
) {
    /** Per-file limit in megabytes (1 MB = 1 048 576 bytes). */
    val perFileLabel: String
        get() = megabytes(perFileBytes)

    /** Session limit in megabytes (1 MB = 1 048 576 bytes). */
    val sessionLabel: String
        get() = megabytes(sessionBytes)

    /**
     * Integer division truncates, so 1 572 864 bytes (1.5 MB) shows as "1 MB" and anything under 1
     * 048 576 shows as "0 MB".
     */
    private fun megabytes(bytes: Long): String =
        "${bytes / MB} MB"

    /**
     * The companion is private, so MB is reachable only inside this class.
     */
    private companion object {
        /** Bytes per megabyte. */
        @Deprecated("Bytes per megabyte; not for external use")
        const val MB: Long = 1_048_576L
    }
}
