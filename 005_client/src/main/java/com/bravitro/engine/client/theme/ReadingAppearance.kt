package com.bravitro.engine.client.theme

import androidx.compose.ui.graphics.Color

/** The user-chosen reading appearance. */
data class ReadingAppearance(
    val font: ReadingFont = ReadingFont.System,
    /** Scale as an integer percent (100 = default). */
    val scale: Int = 100,
    val reducedMotion: Boolean = false,
    /** A preset accent, or `null`. */
    val accent: ThemePalette? = null,
    /** A preset background, or `null`. */
    val background: Background? = null,
    /** A user-picked accent colour, or `null`. */
    val customAccent: Color? = null,
    /** How the chrome is rendered. */
    val chrome: ChromeStyle = ChromeStyle.Blurred,
) {
    /** This appearance with [accent] as its preset accent. */
    fun withValues(accent: ThemePalette?): ReadingAppearance = copy(accent = accent)
}
