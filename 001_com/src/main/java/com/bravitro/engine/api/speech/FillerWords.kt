package com.bravitro.engine.api.speech

/**
 * Filler-word dictionary and disfluency post-processing for transcriptions.
 */
object FillerWords {
    /** Every filler word and multi-word filler phrase. */
    val ALL_FILLERS: Set<String> = setOf(
        "um", "uh", "uhm", "umm", "like", "you know", "so", "basically", "actually",
        "literally", "i mean", "kind of", "kinda", "sort of", "sorta", "well", "right so", "okay so",
    )

    /**
     * Single-word fillers that remove with case-insensitive, whole-token matching.
     */
    private val SINGLE_WORD_FILLERS: Set<String> = ALL_FILLERS.filter { ' ' !in it }.toSet()

    /**
     * Multi-word phrases, removed as whole-phrase substrings (case-insensitive,
     * word-bounded) before token filtering. Matched longest-first so a phrase can never
     * shadow a longer one that contains it.
     */
    private val MULTI_WORD_FILLERS: List<String> =
        ALL_FILLERS.filter { ' ' in it }.sortedByDescending { it.length }

    /**
     * Strip filler words from [text]. Returns "" for blank input; never returns null.
     * Punctuation attached to single-word fillers ("um,") is not stripped — token-only
     * matching.
     */
    fun removeFillers(text: String): String {
        // Blank input short-circuits, so whitespace-only text yields "" rather than a rejoined
        // token list.
        if (text.isBlank()) return ""
        var cleaned = text
        // Phrases go first because token splitting would break "you know" into separate words that
        // no single-word filler matches.
        for (phrase in MULTI_WORD_FILLERS) {
            cleaned = cleaned.replace(Regex("\\b${Regex.escape(phrase)}\\b", RegexOption.IGNORE_CASE), " ")
        }
        // Splitting on whitespace and rejoining with single spaces also collapses any runs of
        // spaces, tabs or newlines in the original text.
        return cleaned
            .split(Regex("\\s+"))
            .filter { it.isNotBlank() && it.lowercase() !in SINGLE_WORD_FILLERS }
            .joinToString(" ")
            .trim()
    }
}
