package com.bravitro.engine.client.screens

import androidx.compose.runtime.Immutable

/**
 * The streaming Document's live state: the latest markdown, which may hold
 * the streaming cursor glyph (U+258D), plus the streaming status.
 */
@Immutable
data class LiveDocument(
    val markdown: String,
    val phase: String?,
    val sectionsDone: Int? = null,
    val sectionsTotal: Int? = null,
    /** Text inserted at the cursor position when rendering. */
    val inserted: String = "",
    val delivered: Boolean = false,
) {
    val hasCursor: Boolean get() = markdown.contains("\u258d")

    /** Splices [inserted] in just before the cursor glyph; without a cursor
     * the markdown is returned unchanged. */
    fun renderWithInsert(): String {
        // Only the first cursor glyph is used as the insert point.
        val i = markdown.indexOf("\u258d")
        if (i < 0) return markdown
        // With markdown "ab" followed by the cursor and inserted "X", this gives "abX" followed by
        // the cursor. The glyph stays after the inserted text.
        return markdown.substring(0, i) + inserted + markdown.substring(i)
    }

    /** [renderWithInsert] with the cursor glyph removed. */
    fun renderWithoutCursor(): String = renderWithInsert().replace("\u258d", "")
}
