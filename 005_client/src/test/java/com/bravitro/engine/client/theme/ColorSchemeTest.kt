/*
 * Checks how resolveScheme builds a Material 3 colour scheme. Its inputs are string tokens, a dark
 * flag, a style, a base palette from EngineColorScheme.palette and an optional accent. An accent
 * wins over a palette.primary token, which wins over the base. Dark surface tokens act only when
 * the dark flag is set, and a primary token that is not a hex colour changes nothing.
 */
package com.bravitro.engine.client.theme

import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.ui.graphics.Color
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertNotEquals

class ColorSchemeTest {
    private val light = EngineColorScheme.palette(ThemeStyle.Platform, dark = false)
    private val dark = EngineColorScheme.palette(ThemeStyle.Platform, dark = true)

    @Test
    fun paletteIsTheBaselineAndStaysWithoutAccentOrTokens() {
        // The Platform palettes equal the stock Material 3 light and dark schemes.
        assertEquals(lightColorScheme().primary, light.primary)
        assertEquals(darkColorScheme().background, dark.background)
        // A mode token alone leaves the light palette as it is.
        assertEquals(light, resolveScheme(mapOf("palette.default.mode" to "light"), false, ThemeStyle.Platform, light, null))
        assertEquals(dark.primary, dark.toColorScheme(true).primary)
    }

    @Test
    fun accentOrPrimaryTokenSeedsTheScheme() {
        val accented = resolveScheme(emptyMap(), false, ThemeStyle.Platform, light, ThemePalette.Green)
        assertNotEquals(light.primary, accented.primary)
        // With an accent, resolveScheme returns exactly what fromAccent builds for that accent and
        // mode.
        assertEquals(accented, EngineColorScheme.fromAccent(ThemePalette.Green, false))
        val token = resolveScheme(mapOf("palette.primary" to "#34C759"), false, ThemeStyle.Platform, light, null)
        assertNotEquals(light.primary, token.primary)
        // The accent wins over the token.
        assertEquals(accented, resolveScheme(mapOf("palette.primary" to "#FF0000"), false, ThemeStyle.Platform, light, ThemePalette.Green))
        // A token that is no #RRGGBB is ignored.
        assertEquals(light, resolveScheme(mapOf("palette.primary" to "green"), false, ThemeStyle.Platform, light, null))
    }

    @Test
    fun darkSurfaceTokensApplyOnlyInDarkMode() {
        // The second token has no leading '#' and still parses: "130923" becomes the opaque
        // Color(0xFF130923).
        val tokens = mapOf("palette.dark.surface" to "#101037", "palette.dark.surfaceLowest" to "130923")
        val resolved = resolveScheme(tokens, true, ThemeStyle.Platform, dark, null)
        assertEquals(Color(0xFF101037), resolved.surface)
        assertEquals(Color(0xFF130923), resolved.surfaceContainerLowest)
        // A container with no token keeps its dark base colour.
        assertEquals(dark.surfaceContainer, resolved.surfaceContainer)
        // The same tokens in light mode give back the unchanged light palette.
        assertEquals(light, resolveScheme(tokens, false, ThemeStyle.Platform, light, null))
    }
}
