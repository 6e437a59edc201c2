package com.bravitro.engine.client.theme

import androidx.compose.ui.graphics.Color

/**
 * Bundle of the user's reading-appearance preferences.
 */
data class ReadingAppearance(
    /** Body / prose font family. */
    val font: ReadingFont = ReadingFont.System,
    /** Font scale as a percentage: 100 = default. */
    val scale: Int = 100,
    /** True when the user has opted into reduced motion. */
    val reducedMotion: Boolean = false,
    /** User's accent-colour preference; null = no override. */
    val accent: ThemePalette? = null,
    /** Background choice, or null for none. */
    val background: BackgroundChoice? = null,
    /** The user's custom accent colour; null = unused. */
    val customAccent: Color? = null,
    /** Overlay chrome treatment (blurred by default). */
    val chrome: ChromeStyle = ChromeStyle.Blurred
)
