/*
 * Checks that a chosen theme mode overrides the palette.default.mode token, and that the token
 * decides only when no mode is chosen. Both lookups compare text case-sensitively and fall back to
 * System on text they do not know.
 */
package com.bravitro.engine.client.theme

import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertNull

class ThemeModeTest {
    @Test
    fun chosenModeWinsAndTokensDecideOnlyWithoutOne() {
        val dark = mapOf("palette.default.mode" to "dark")
        assertEquals(ThemeMode.Light, resolveThemeMode(dark, ThemeMode.Light))
        assertEquals(ThemeMode.Dark, resolveThemeMode(dark, null))
        assertEquals(ThemeMode.Light, resolveThemeMode(mapOf("palette.default.mode" to "light"), null))
        // "Dark" does not match the lowercase token value, so the result is System.
        assertEquals(ThemeMode.System, resolveThemeMode(mapOf("palette.default.mode" to "Dark"), null))
        assertEquals(ThemeMode.System, resolveThemeMode(emptyMap(), null))
    }

    @Test
    fun storedNamesReadBackCaseSensitively() {
        assertEquals(ThemeMode.Dark, ThemeMode.fromName("Dark"))
        assertEquals(ThemeMode.System, ThemeMode.fromName("dark"))
        // A null name gives null, not System.
        assertNull(ThemeMode.fromName(null))
    }
}
