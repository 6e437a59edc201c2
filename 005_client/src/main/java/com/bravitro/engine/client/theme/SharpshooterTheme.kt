package com.bravitro.engine.client.theme

import androidx.compose.material3.ExperimentalMaterial3ExpressiveApi
import androidx.compose.material3.MaterialExpressiveTheme
import androidx.compose.material3.MotionScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalDensity

import com.bravitro.engine.api.client.TypographySpec
import com.bravitro.engine.client.LocalAppTypography
import com.bravitro.engine.client.LocalColorScheme
import com.bravitro.engine.client.LocalDocumentTypography
import com.bravitro.engine.client.LocalFontFamilies
import com.bravitro.engine.client.LocalModeColors
import com.bravitro.engine.client.LocalRunStateColors
import com.bravitro.engine.client.LocalShapes
import com.bravitro.engine.client.LocalSpacing

/**
 * Root theme composable. Resolves the token tree and provides it via CompositionLocals.
 *
 * @param tokens token map the theme is resolved from.
 * @param typographySpec Typography spec; defaults to a spec with built-in defaults.
 * @param darkTheme whether the dark variant is used; defaults to false.
 */
@OptIn(ExperimentalMaterial3ExpressiveApi::class)
@Composable
fun SharpshooterTheme(
    tokens: Map<String, String>,
    typographySpec: TypographySpec? = TypographySpec(),
    darkTheme: Boolean = false,
    content: @Composable () -> Unit,
) {
    // Collecting here recomposes the whole theme on any settings change. The remember keys below
    // limit what is rebuilt.
    val settings by AppSettings.state.collectAsState()
    val systemReduceMotion = systemReducedMotion()
    // System reduce-motion OR in-app toggle — either suppresses motion.
    val reduceMotion = systemReduceMotion || settings.reducedMotion
    // Published for code that reads it outside Compose.
    SideEffect { ReducedMotionFlag.enabled = reduceMotion }

    // Platform accent scheme, read outside remember so it can serve as a key.
    val platformAccent = platformAccentScheme(darkTheme)

    // Recomputed whenever any input of the resolver chain changes.
    val colorScheme: EngineColorScheme = remember(tokens, darkTheme, platformAccent, settings.accent, settings.customAccent) {
        resolveScheme(tokens, darkTheme, ThemeStyle.Platform, platformAccent, settings.accent, settings.customAccent)
    }

    // Keyed on the spec instance. A new TypographySpec passed on each recomposition re-resolves it
    // every time.
    val animations = remember(typographySpec) { AppTypography.fromSpec(typographySpec ?: TypographySpec()) }
    val spacingTokens = remember(tokens) { Spacing.defaults() }
    val shapeTokens = remember(tokens) { SharpshooterShapes.Default }
    // Status colors depend on the resolved scheme, so colorScheme is a key. Without it they would
    // go stale when the accent or wallpaper changes.
    val statusTokens = remember(tokens, darkTheme, colorScheme) { SharpshooterRunStateColors.create(darkTheme, colorScheme) }
    val shimmerTokens = remember(colorScheme, darkTheme) { SharpshooterModeColors.create(colorScheme, darkTheme) }
    // Keyed on the font family alone, so a typography spec that changes only other fields does not
    // rebuild this value.
    val extendedType = remember(animations.fontFamily) { SharpshooterFontFamilies.fromName(animations.fontFamily) }
    // Text styles derived from the typography spec.
    val typographyTokens = remember(animations, extendedType) { animations.toTextStyles(extendedType) }

    // Font scale percent multiplies Density.fontScale.
    // 100% → original Density (no-op), avoids an unnecessary Density object allocation.
    val baseDensity = LocalDensity.current
    // Integer percent: 150 with a base fontScale of 1.2 gives 1.2 * 150 / 100 = 1.8. Only
    // fontScale changes; pixel density is kept.
    val scaledDensity = if (settings.scale == 100) {
        baseDensity
    } else {
        androidx.compose.ui.unit.Density(
            baseDensity.density,
            baseDensity.fontScale * settings.scale / 100f,
        )
    }

    // Every local below is provided in this one call, so the Material theme and all content see
    // the same scaled density and token set.
    CompositionLocalProvider(
        LocalDensity provides scaledDensity,
        LocalReadingFontFamily provides settings.font.fontFamily,
        LocalReduceMotion provides reduceMotion,
        LocalReducedMotion provides reduceMotion,
        glassEnabledLocal provides darkTheme,
        glassThemeLocal provides rememberSystemGlassPolicy(),
        LocalColorScheme provides colorScheme,
        LocalAppTypography provides animations,
        LocalDocumentTypography provides typographyTokens,
        LocalSpacing provides spacingTokens,
        LocalShapes provides shapeTokens,
        LocalRunStateColors provides statusTokens,
        LocalModeColors provides shimmerTokens,
        LocalFontFamilies provides extendedType,
    ) {
        // Typography sizes stay in sp; the scaled LocalDensity provided above applies the user's
        // font-scale percent when they are converted to pixels.
        MaterialExpressiveTheme(
            colorScheme = colorScheme.toColorScheme(darkTheme),
            typography = animations.toTypography(extendedType),
            shapes = shapeTokens.toShapes(),
            // Reduce Motion swaps the expressive motion scheme for a snap scheme.
            motionScheme = if (reduceMotion) SnapMotionScheme else MotionScheme.expressive(),
        ) {
            // The glass boundary wraps the content inside the Material theme.
            GlassAppearance(darkTheme, content)
        }
    }
}
