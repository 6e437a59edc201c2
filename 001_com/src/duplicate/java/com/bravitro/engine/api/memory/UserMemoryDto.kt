package com.bravitro.engine.api.memory

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Wire shape for one user-memory fact.
 *
 * - `text`  is the short claim about the user
 * - `quote` is the user's source phrase
 *
 * `sessionId` is the source session; `turn` is the user-turn number in it.
 *
 * `created_at` is kept as a `String`; it defaults to the empty string when
 * absent.
 *
 * `session_deleted` flags a row whose source session no longer exists; it
 * defaults to `false` when absent.
 */
@Serializable
data class UserMemoryDto(
    val id: String,
    val text: String,
    val kind: UserMemoryKind,
    val quote: String,
    @SerialName("session_id") val sessionId: String,
    val turn: Int,
    @SerialName("session_deleted") val sessionDeleted: Boolean = false,
    @SerialName("created_at") val createdAt: String = "",
) {
    /**
     * Nothing in this class checks these caps: decoding or constructing accepts longer `text`,
     * longer `quote`, or any number of facts, so a limit holds only where code compares against
     * these constants.
     */
    companion object {
        /** Cap on `text`. */
        const val MAX_TEXT: Int = 160

        /** Cap on `quote`. */
        const val MAX_QUOTE: Int = 400

        /** Cap on facts per account. */
        const val MAX_PER_ACCOUNT: Int = 100
    }
}
