/*
 * Serializable set of turn relations, each with the hyphenated word that fromWord matches in free
 * text.
 */
package com.bravitro.order66k.api.streaming

import kotlinx.serialization.Serializable

@Serializable
enum class TurnRelation(val word: String) {
    CONTINUES("continues"),
    FOLLOW_UP("follow-up"),
    NEW_TOPIC("new-topic"),
    SMALL_TALK("small-talk"),
    ANSWERING("answering");

    companion object {
        /**
         * Strips surrounding markdown and punctuation, then lowercases and hyphenates before
         * matching with or without hyphens. "**Follow_Up:**" and "followup" both give FOLLOW_UP,
         * and other text gives null.
         */
        fun fromWord(s: String): TurnRelation? {
            val cleaned = s.trim()
                .trim('*', '`', '.', ':', ' ', '"', '\'')
                .lowercase()
                .replace('_', '-')
                .replace(' ', '-')
            return entries.firstOrNull { it.word == cleaned || it.word.replace("-", "") == cleaned }
        }
    }
}
