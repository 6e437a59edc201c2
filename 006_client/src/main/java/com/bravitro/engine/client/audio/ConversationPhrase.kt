package com.bravitro.engine.client.audio

/**
 * A recognized phrase with its [speaker] and [locale], both optional, and optionally the
 * [session] it belongs to and the time [endMs] at which it ended.
 */
data class ConversationPhrase(
    val text: String,
    val speaker: String?,
    val locale: String?,
    /** Session of the phrase; null when none. */
    val session: String? = null,
    /** End time in milliseconds; null when absent. */
    val endMs: Long? = null,
)
