package com.bravitro.engine.api.memory

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Wire type for the user-memory store. Every field name is part of the
 * serialized contract, so a rename here breaks parsing.
 */

@Serializable
data class UserMemoryDto(
    val id: String,
    /** The remembered fact itself. Expected to fit within [MAX_TEXT]. */
    val text: String,
    /** What kind of fact this is. */
    val kind: UserMemoryKind,
    /**
     * The user's own message the fact was read from. Expected to fit within
     * [MAX_QUOTE].
     */
    val quote: String,
    @SerialName("session_id") val sessionId: String,
    val turn: Int,
    /** The conversation this was read from has been deleted. */
    @SerialName("session_deleted") val sessionDeleted: Boolean = false,
    /** Empty when the wire did not carry a timestamp. */
    @SerialName("created_at") val createdAt: String = "",
    /** True for a row that was imported rather than produced on this device. */
    val imported: Boolean = false,
) {
    /**
     * These limits are not checked on construction or deserialization here, so an overlong text or
     * quote still parses.
     */
    companion object {
        /**
         * As const vals these are inlined where used, so other modules see a change only after
         * they are rebuilt.
         */
        const val MAX_TEXT = 160
        const val MAX_QUOTE = 400
        const val MAX_PER_ACCOUNT = 100
    }
}
