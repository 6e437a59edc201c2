package com.bravitro.engine.client.theme

import androidx.compose.ui.graphics.Color
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertNull

class ThemePaletteTest {
    @Test
    fun storedNamesResolveThroughAliasesFallbackAndCustomRule() {
        assertEquals(ThemePalette.Indigo, ThemePalette.resolve("Violet", null, null))
        assertEquals(ThemePalette.Teal, ThemePalette.resolve("Gone", "Teal", null))
        // A reserved name is no fallback, though it resolves as the picked name.
        assertNull(ThemePalette.resolve("Gone", "Graphite", null))
        assertEquals(ThemePalette.Graphite, ThemePalette.resolve("Graphite", null, null))
        // Custom only stands with a colour of its own.
        assertNull(ThemePalette.resolve("Custom", "Teal", null))
        assertEquals(ThemePalette.Custom, ThemePalette.resolve("Custom", null, Color.Red))
    }

    @Test
    fun presetThemesSeedFromTheirPrimaryToken() {
        // Ledger's preset names #D4AF37 as palette.primary.
        assertEquals(0xFFD4AF37, ThemePalette.Ledger.pick(dark = false))
        assertEquals(0xFFD4AF37, ThemePalette.Ledger.pick(dark = true))
        assertEquals("#D4AF37", ThemePalette.Ledger.fallbackScheme?.tokens?.get("palette.primary"))
        assertEquals(rgbColorOf(255, 56, 60), ThemePalette.Red.pick(dark = false))
    }
}
