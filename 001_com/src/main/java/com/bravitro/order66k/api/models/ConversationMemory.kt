package com.bravitro.order66k.api.models

import kotlinx.serialization.Serializable

/**
 * Memory carried across chat turns: a session [subject] plus its [items].
 */
@Serializable
public data class ConversationMemory(
    val subject: String? = null,
    val items: List<ConversationMemoryItem> = emptyList(),
    val dropped: Int = 0,
) {
    /**
     * Caps are only declared here; nothing in this class enforces them, so callers must trim
     * subject, gist and quote and limit the items list themselves.
     */
    public companion object {
        /** Length and count caps. */
        public const val SUBJECT_MAX_CHARS: Int = 80
        public const val GIST_MAX_CHARS: Int = 160
        public const val QUOTE_MAX_CHARS: Int = 600
        public const val MAX_ITEMS: Int = 24
    }
}
