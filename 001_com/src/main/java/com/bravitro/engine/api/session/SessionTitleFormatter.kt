package com.bravitro.engine.api.session

/** The title a new session gets from its opening prompt before it is renamed: its first words. */
object SessionTitleFormatter {
    private const val TITLE_WORDS = 6
    private val whitespace = Regex("\\s+")

    /** The first [TITLE_WORDS] words of [prompt], or null when it holds none. */
    fun format(prompt: String): String? =
        prompt.trim().takeIf { it.isNotEmpty() }?.split(whitespace)?.take(TITLE_WORDS)?.joinToString(" ")
}
