package com.bravitro.engine.client.theme

import androidx.compose.ui.text.font.FontFamily
import com.bravitro.engine.client.strings.UiText

/** A reading-font choice: a label plus the [FontFamily] Compose renders it with. */
enum class ReadingFont(val labelKey: UiText, val fontFamily: FontFamily) {
    /**
     * System uses the default family, so it follows whatever font the platform renders by default
     * rather than a fixed style.
     */
    System(UiText.THEME_SYSTEM, FontFamily.Default),
    Sans(UiText.FONT_SANS, FontFamily.SansSerif),
    Serif(UiText.FONT_SERIF, FontFamily.Serif),
    Monospace(UiText.FONT_MONO, FontFamily.Monospace),
}
