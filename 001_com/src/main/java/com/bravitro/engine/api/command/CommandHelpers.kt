package com.bravitro.engine.api.command

import com.bravitro.engine.api.session.DocumentFlagDto

object CommandHelpers {
    const val KEEP_IN_CHAT = "keep_in_chat"
    const val NEW_CHAT_OFFER = "new_chat_offer"

    const val SEND_ID = "send_id"
    const val MAX_ID_LENGTH = 64
    const val RPC_SEND_ID = "rpc.send_id"

    const val SEND_BOOT = "send_boot"
    const val BOOT_HEADER = "X-Sharpshooter-Boot"

    const val DEEPEN = "deepen"

    // Normalizes a user-typed slash-command mode for the `mode` wire hint:
    // strips the leading slash, lowercases, and substitutes THINK for null,
    // blank, or the GO/ANSWER route sigils.
    fun normalizeMode(mode: String?): String {
        // A null mode returns THINK at once, and "/" alone strips to blank, so it also yields
        // THINK.
        val stripped = mode?.removePrefix("/")?.lowercase() ?: return ChatCommand.THINK.wire
        val isRouteSigil = stripped in ChatCommand.GO.allNames ||
            stripped in ChatCommand.ANSWER.allNames
        return if (stripped.isBlank() || isRouteSigil) ChatCommand.THINK.wire else stripped
    }

    const val BULLET_PREFIX = "• "

    // Keeps the lines that are already bullets and appends each flag's text as
    // a quoted bullet; when there are neither, every non-blank line is trimmed
    // and bulleted instead.
    fun formatBulletedText(text: String, flags: List<DocumentFlagDto>): String {
        // Existing bullet lines are kept untrimmed and in order, and flag bullets always follow
        // them.
        val bullets = text.lines().filter { it.startsWith(BULLET_PREFIX) } +
            flags.map { f -> "$BULLET_PREFIX“${f.text}”" }
        // The per-line fallback runs only when the text has no bullet lines and there are no
        // flags; "a\n  b" becomes "• a\n• b".
        val lines = bullets.ifEmpty {
            text.lines().map { it.trim() }.filter { it.isNotBlank() }.map { "$BULLET_PREFIX$it" }
        }
        return lines.joinToString("\n")
    }
}
