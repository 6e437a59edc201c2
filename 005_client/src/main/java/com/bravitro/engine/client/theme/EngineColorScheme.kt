package com.bravitro.engine.client.theme

import androidx.compose.material3.ColorScheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Immutable
import androidx.compose.ui.graphics.Color
import com.bravitro.engine.api.client.PaletteKeys
import com.materialkolor.PaletteStyle
import com.materialkolor.dynamicColorScheme

/** Where the base palette comes from. */
enum class ThemeStyle {
    /** The platform look: the Material 3 baseline palettes. */
    Platform,
}

/**
 * The engine's one colour scheme: the Material 3 colour roles, resolved from a base palette, the
 * user's accent and the flavor's theme-token overrides ([resolveScheme]).
 */
@Immutable
data class EngineColorScheme(
    val primary: Color,
    val onPrimary: Color,
    val primaryContainer: Color,
    val onPrimaryContainer: Color,
    val inversePrimary: Color,
    val secondary: Color,
    val onSecondary: Color,
    val secondaryContainer: Color,
    val onSecondaryContainer: Color,
    val tertiary: Color,
    val onTertiary: Color,
    val tertiaryContainer: Color,
    val onTertiaryContainer: Color,
    val background: Color,
    val onBackground: Color,
    val surface: Color,
    val onSurface: Color,
    val surfaceVariant: Color,
    val onSurfaceVariant: Color,
    val surfaceTint: Color,
    val inverseSurface: Color,
    val inverseOnSurface: Color,
    val error: Color,
    val onError: Color,
    val errorContainer: Color,
    val onErrorContainer: Color,
    val outline: Color,
    val outlineVariant: Color,
    val scrim: Color,
    val surfaceBright: Color,
    val surfaceContainer: Color,
    val surfaceContainerHigh: Color,
    val surfaceContainerHighest: Color,
    val surfaceContainerLow: Color,
    val surfaceContainerLowest: Color,
    val surfaceDim: Color,
    /** The stripes of a themed palette, shown as a band under the top bar; none for a plain accent. */
    val stripes: List<Color> = emptyList(),
) {
    /** The Material 3 scheme; roles this scheme does not hold come from the [dark] or light baseline. */
    fun toColorScheme(dark: Boolean): ColorScheme = (if (dark) darkColorScheme() else lightColorScheme()).copy(
        primary = primary,
        onPrimary = onPrimary,
        primaryContainer = primaryContainer,
        onPrimaryContainer = onPrimaryContainer,
        inversePrimary = inversePrimary,
        secondary = secondary,
        onSecondary = onSecondary,
        secondaryContainer = secondaryContainer,
        onSecondaryContainer = onSecondaryContainer,
        tertiary = tertiary,
        onTertiary = onTertiary,
        tertiaryContainer = tertiaryContainer,
        onTertiaryContainer = onTertiaryContainer,
        background = background,
        onBackground = onBackground,
        surface = surface,
        onSurface = onSurface,
        surfaceVariant = surfaceVariant,
        onSurfaceVariant = onSurfaceVariant,
        surfaceTint = surfaceTint,
        inverseSurface = inverseSurface,
        inverseOnSurface = inverseOnSurface,
        error = error,
        onError = onError,
        errorContainer = errorContainer,
        onErrorContainer = onErrorContainer,
        outline = outline,
        outlineVariant = outlineVariant,
        scrim = scrim,
        surfaceBright = surfaceBright,
        surfaceContainer = surfaceContainer,
        surfaceContainerHigh = surfaceContainerHigh,
        surfaceContainerHighest = surfaceContainerHighest,
        surfaceContainerLow = surfaceContainerLow,
        surfaceContainerLowest = surfaceContainerLowest,
        surfaceDim = surfaceDim,
    )

    companion object {
        /** The base palette of [style]: the Material 3 baseline light or dark scheme. */
        fun palette(style: ThemeStyle, dark: Boolean): EngineColorScheme = when (style) {
            ThemeStyle.Platform -> from(if (dark) darkColorScheme() else lightColorScheme())
        }

        /** The platform palette with [accent] applied. */
        fun fromAccent(accent: ThemePalette, dark: Boolean): EngineColorScheme =
            resolveScheme(emptyMap(), dark, ThemeStyle.Platform, palette(ThemeStyle.Platform, dark), accent)

        fun from(scheme: ColorScheme): EngineColorScheme = with(scheme) {
            EngineColorScheme(
                primary = primary,
                onPrimary = onPrimary,
                primaryContainer = primaryContainer,
                onPrimaryContainer = onPrimaryContainer,
                inversePrimary = inversePrimary,
                secondary = secondary,
                onSecondary = onSecondary,
                secondaryContainer = secondaryContainer,
                onSecondaryContainer = onSecondaryContainer,
                tertiary = tertiary,
                onTertiary = onTertiary,
                tertiaryContainer = tertiaryContainer,
                onTertiaryContainer = onTertiaryContainer,
                background = background,
                onBackground = onBackground,
                surface = surface,
                onSurface = onSurface,
                surfaceVariant = surfaceVariant,
                onSurfaceVariant = onSurfaceVariant,
                surfaceTint = surfaceTint,
                inverseSurface = inverseSurface,
                inverseOnSurface = inverseOnSurface,
                error = error,
                onError = onError,
                errorContainer = errorContainer,
                onErrorContainer = onErrorContainer,
                outline = outline,
                outlineVariant = outlineVariant,
                scrim = scrim,
                surfaceBright = surfaceBright,
                surfaceContainer = surfaceContainer,
                surfaceContainerHigh = surfaceContainerHigh,
                surfaceContainerHighest = surfaceContainerHighest,
                surfaceContainerLow = surfaceContainerLow,
                surfaceContainerLowest = surfaceContainerLowest,
                surfaceDim = surfaceDim,
            )
        }
    }
}

/**
 * Resolves the scheme: an [accent] (the [custom] colour for [ThemePalette.Custom]; else the `palette.primary` token of
 * [overrides]) seeds a scheme in the accent's palette style, with the `palette.secondary` / `tertiary` / `neutral` /
 * `neutralVariant` tokens as further seeds; with neither, [palette] stays. In [dark] mode the
 * `palette.dark.*` surface tokens replace those surfaces. A token that is no `#RRGGBB` is ignored.
 */
fun resolveScheme(
    overrides: Map<String, String>,
    dark: Boolean,
    style: ThemeStyle,
    palette: EngineColorScheme,
    accent: ThemePalette?,
    custom: Color? = null,
): EngineColorScheme {
    fun token(key: String): Color? = overrides[key]?.let(::parseHexColor)
    val seed = custom?.takeIf { accent == ThemePalette.Custom } ?: accent?.let { Color(it.pick(dark)) } ?: token(PaletteKeys.primary)
    val seeded = if (seed == null) palette else EngineColorScheme.from(
        dynamicColorScheme(
            seedColor = seed,
            isDark = dark,
            secondary = token(PaletteKeys.secondary),
            tertiary = token(PaletteKeys.tertiary),
            neutral = token(PaletteKeys.neutral),
            neutralVariant = token(PaletteKeys.neutralVariant),
            style = accent?.paletteStyle ?: PaletteStyle.TonalSpot,
        ),
    )
    val striped = accent?.fallbackScheme?.let { seeded.copy(stripes = it.swatches) } ?: seeded
    if (!dark) return striped
    return striped.copy(
        surface = token(PaletteKeys.darkSurface) ?: striped.surface,
        surfaceContainer = token(PaletteKeys.darkSurfaceContainer) ?: striped.surfaceContainer,
        surfaceContainerLowest = token(PaletteKeys.darkSurfaceLowest) ?: striped.surfaceContainerLowest,
    )
}

/** The base style a scheme is built in; the platform look is the one style there is. */
fun resolveVariant(overrides: Map<String, String>, background: Background?, palette: ThemePalette, dark: Boolean): ThemeStyle =
    ThemeStyle.Platform

/** The scheme the custom accent [seed] gives over [platform] ([resolveScheme] as the theme resolves it once saved). */
fun buildScheme(
    overrides: Map<String, String>,
    dark: Boolean,
    palette: ThemePalette,
    platform: EngineColorScheme,
    style: ThemeStyle,
    seed: Color,
): EngineColorScheme = resolveScheme(overrides, dark, style, platform, ThemePalette.Custom, seed)
