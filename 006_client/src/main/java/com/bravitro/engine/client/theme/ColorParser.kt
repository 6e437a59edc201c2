package com.bravitro.engine.client.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.luminance
import com.bravitro.engine.client.strings.StringResolver

/** The colours of one accent swatch: its fill and content, the stripes of a themed palette, and its check mark. */
class AccentOption(
    val containerColor: Color,
    val contentColor: Color,
    val bands: List<Color> = emptyList(),
    val dotColor: Color? = null,
) {
    /** A striped swatch gets a thin outline around its stripes. */
    val borderColors: List<Color> get() = bands

    /** The circle a selected striped swatch puts its check on, and the check's tint. */
    val selectedBackground: Color get() = containerColor
    val checkTint: Color get() = contentColor
}

/**
 * How the accent picker reads the palettes: the one shown as chosen, the ones offered, a palette's label and the
 * colours of its swatch. [overrides] are the flavor's theme tokens the picker is drawn under.
 */
@Suppress("UNUSED_PARAMETER")
object ColorParser {
    /** Whether the theme being drawn is dark: its background is. */
    @Composable
    fun isDarkTheme(): Boolean = MaterialTheme.colorScheme.background.luminance() < 0.5f

    /** The palette shown as chosen: the saved [accent], else the one the theme falls back to. */
    fun resolve(overrides: Map<String, String>, accent: ThemePalette?, dark: Boolean): ThemePalette = accent ?: ThemePalette.DEFAULT

    /** Whether the picker has anything to offer under [overrides]: a palette that [matches]. */
    fun isUsable(overrides: Map<String, String>): Boolean = ThemePalette.entries.any { matches(overrides, it) }

    /** Whether [palette] is offered: every palette is. */
    fun matches(overrides: Map<String, String>, palette: ThemePalette): Boolean = true

    /** The background shown as chosen: the saved [background], else the neutral one. */
    fun resolveColor(overrides: Map<String, String>, background: Background?, accent: ThemePalette, dark: Boolean): Background =
        background ?: Background.Neutral

    /** The name of [palette] in the resolver's language. */
    fun label(palette: ThemePalette, strings: StringResolver, languageTag: String): String = strings.resolve(palette.resourceKey)

    fun accentLabel(palette: ThemePalette, strings: StringResolver, languageTag: String): String = label(palette, strings, languageTag)

    /**
     * The swatch of [palette]: the platform accent for [ThemePalette.Platform], the [custom] colour for
     * [ThemePalette.Custom] (null while there is none), a themed palette's stripes, else its seed for [dark].
     */
    fun resolve(overrides: Map<String, String>, palette: ThemePalette, dark: Boolean, platform: EngineColorScheme, custom: Color?): AccentOption? {
        val fill = when (palette) {
            ThemePalette.Platform -> platform.primary
            ThemePalette.Custom -> custom ?: return null
            else -> Color(palette.pick(dark))
        }
        return AccentOption(fill, onColorFor(fill), palette.fallbackScheme?.swatches.orEmpty())
    }
}
