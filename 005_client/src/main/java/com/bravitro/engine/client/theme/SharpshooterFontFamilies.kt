/*
 * Maps a font-setting name to brand, plain and monospace families, and falls back to the platform
 * defaults for unknown names.
 */
package com.bravitro.engine.client.theme

import androidx.compose.ui.text.font.FontFamily

data class SharpshooterFontFamilies(
    val brand: FontFamily,
    val plain: FontFamily,
    val mono: FontFamily,
) {
    companion object {
        val DEFAULT = SharpshooterFontFamilies(
            brand = FontFamily.Default,
            plain = FontFamily.Default,
            mono = FontFamily.Monospace,
        )

        /**
         * Input is trimmed and lower-cased, so " Serif " selects Serif for brand and plain. Mono
         * stays Monospace in every case, and unrecognised or empty names return DEFAULT.
         */
        fun fromName(name: String): SharpshooterFontFamilies =
            when (name.trim().lowercase()) {
                "system" -> DEFAULT
                "serif" -> DEFAULT.copy(brand = FontFamily.Serif, plain = FontFamily.Serif)
                "sans-serif", "sans" -> DEFAULT.copy(brand = FontFamily.SansSerif, plain = FontFamily.SansSerif)
                "monospace", "mono" -> DEFAULT.copy(brand = FontFamily.Monospace, plain = FontFamily.Monospace)
                "cursive" -> DEFAULT.copy(brand = FontFamily.Cursive, plain = FontFamily.Cursive)
                else -> DEFAULT
            }
    }
}
