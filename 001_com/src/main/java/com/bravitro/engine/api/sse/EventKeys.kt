package com.bravitro.engine.api.sse

/**
 * SSE event data keys. The wire values themselves never change.
 */
object EventKeys {
    /**
     * These strings are matched exactly by readers of the stream, so renaming a constant is fine
     * but changing its value is not.
     */
    const val ROUTED = "routed"
    const val CONTINUED = "continued"
    const val CONTEXT_FILES = "context_files"

    /**
     * The speed the request actually ran at.
     */
    const val SPEED_CHOSEN = "speed_chosen"

    /**
     * A note was added to the stored document.
     */
    const val USER_NOTE_ADDED = "user_note_added"

    /**
     * A correction was applied to the stored document — the companion of [USER_NOTE_ADDED].
     */
    const val USER_CORRECTION_APPLIED = "user_correction_applied"

    /**
     * A reply kept in the chat without rewriting the stored document.
     */
    const val KEPT_IN_CHAT = "kept_in_chat"
}
