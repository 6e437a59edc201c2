package com.bravitro.engine.api.command

import com.bravitro.engine.api.session.DocumentFlagDto

object FollowUpText {

    // Strips a leading "/" and lowercases the mode; blank input and GO/ANSWER names fall back to
    // THINK.
    @JvmStatic
    fun normalizeMode(s: String?): String {
        val m = s?.removePrefix("/")?.lowercase()?.takeIf { it.isNotBlank() }
            ?.takeIf { !(it in ChatCommand.GO.allNames || it in ChatCommand.ANSWER.allNames) }
        return m ?: ChatCommand.THINK.wire
    }

    const val MAX_LENGTH = 64
    const val KEEP_IN_CHAT = "keep_in_chat"
    const val NEW_CHAT_OFFER = "new_chat_offer"

    const val SEND_ID = "send_id"
    const val RPC_SEND_ID = "rpc.send_id"
    /**
     * 600,000 ms is ten minutes.
     */
    const val TIMEOUT_MILLIS = 600_000L
    const val SEND_BOOT = "send_boot"
    const val DEEPEN = "deepen"

    // Request header name.
    const val BOOT_HEADER = "X-Sharpshooter-Boot"

    const val BULLET = "\u2022 "

    // Keeps the brief's bullet lines and adds one quoted bullet per flag; with none of either,
    // every non-blank line of the brief becomes a bullet.
    @JvmStatic
    fun buildBulletList(brief: String, flags: List<DocumentFlagDto>): String {
        // Same text as BULLET, written literally. Indented bullet lines are not trimmed first, so
        // they are dropped.
        val fromBrief = brief.lines().filter { it.startsWith("• ") }
        val fromFlags = flags.map { f ->
            "• “${f.text}”"
        }
        val bullets = fromBrief + fromFlags
        // A single flag or brief bullet is enough to skip this fallback.
        val out = bullets.ifEmpty {
            brief.lines().map { line ->
                line.trim()
            }.filter { line ->
                line.isNotBlank()
            }.map { line ->
                "• $line"
            }
        }
        // A blank brief with no flags gives an empty string.
        return out.joinToString("\n")
    }

}
