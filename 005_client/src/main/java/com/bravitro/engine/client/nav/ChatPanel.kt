package com.bravitro.engine.client.nav

import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient

/**
 * One open chat conversation, by session id, or the sentinel
 * [DRAFT_SESSION_ID] for a new-chat draft. [title] is transient:
 * it is not serialized, so a restored panel comes back without it.
 */
@Serializable
data class ChatPanel(
    val sessionId: String,
    @Transient val title: String? = null,
    /**
     * Read-only mode. Defaulted: data without this field decodes
     * with it false.
     */
    val readOnly: Boolean = false,
) {
    /**
     * Only an exact match with the sentinel marks a draft; any other id, including an empty one,
     * is treated as a session.
     */
    val isDraft: Boolean get() = sessionId == DRAFT_SESSION_ID

    companion object {
        /**
         * Sentinel [sessionId] of a new-chat draft; not a server session id.
         */
        const val DRAFT_SESSION_ID = "new-chat-draft"
    }
}
