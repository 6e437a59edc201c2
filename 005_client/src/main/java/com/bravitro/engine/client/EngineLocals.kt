package com.bravitro.engine.client

import androidx.compose.runtime.Composable
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.graphics.painter.Painter
import com.bravitro.engine.api.client.AppUpdateLinks
import com.bravitro.engine.api.client.CompanionApps
import com.bravitro.engine.api.client.LegalLinks
import com.bravitro.engine.api.client.TypographySpec
import com.bravitro.engine.api.workflow.EffortLevel
import com.bravitro.engine.client.strings.DefaultStrings
import com.bravitro.engine.client.strings.PluralKey
import com.bravitro.engine.client.strings.StringResolver
import com.bravitro.engine.client.theme.AppTypography
import com.bravitro.engine.client.theme.DocumentTypography
import com.bravitro.engine.client.theme.EngineColorScheme
import com.bravitro.engine.client.theme.SharpshooterFontFamilies
import com.bravitro.engine.client.theme.SharpshooterModeColors
import com.bravitro.engine.client.theme.SharpshooterRunStateColors
import com.bravitro.engine.client.theme.SharpshooterShapes
import com.bravitro.engine.client.theme.Spacing
import com.bravitro.engine.client.theme.ThemeStyle
import com.bravitro.engine.client.theme.resolveScheme

/** String overrides keyed by string id; empty by default. */
public val LocalStringOverrides: ProvidableCompositionLocal<Map<String, String>> =
    compositionLocalOf { emptyMap() }

/** Fallback strings keyed by string id; empty by default. */
public val LocalStringFallbacks: ProvidableCompositionLocal<Map<String, String>> =
    compositionLocalOf { emptyMap() }

/**
 * Defaults to DefaultStrings, so pluralCount works even when nothing is provided.
 */
public val LocalStringResolver: ProvidableCompositionLocal<StringResolver> =
    compositionLocalOf { DefaultStrings }

/** Resolves the plural form of [key] for [count] through [LocalStringResolver]. */
@Composable
public fun pluralCount(key: PluralKey, count: Int): String =
    LocalStringResolver.current.plural(key, count)

/** Boolean flags keyed by name; empty by default. */
public val LocalFeatureFlags: ProvidableCompositionLocal<Map<String, Boolean>> =
    compositionLocalOf { emptyMap() }

/**
 * Null by default, meaning no effort level has been supplied to this part of the tree.
 */
public val LocalEffortLevel: ProvidableCompositionLocal<EffortLevel?> =
    compositionLocalOf { null }

/**
 * Defaults to a TypographySpec built with its own default arguments.
 */
public val LocalTypographySpec: ProvidableCompositionLocal<TypographySpec> =
    compositionLocalOf { TypographySpec() }

// Shared fallback scheme for the theme locals below, built on first use.
private val defaultColorScheme: EngineColorScheme by lazy {
    // The fallback uses the Platform style in light mode, since false is passed as the dark flag.
    val style = ThemeStyle.Platform
    // An empty override map and no accent leave the palette's colours unchanged by user choices.
    resolveScheme(emptyMap(), false, style, EngineColorScheme.palette(style, false), null)
}

/**
 * Static local: changing the provided value recomposes the whole providing subtree instead of
 * tracking individual readers, suited to values that rarely change.
 */
public val LocalColorScheme: ProvidableCompositionLocal<EngineColorScheme> =
    staticCompositionLocalOf { defaultColorScheme }

/**
 * Static, like the other theme locals, because spacing is set once per theme.
 */
public val LocalSpacing: ProvidableCompositionLocal<Spacing> =
    staticCompositionLocalOf { Spacing.defaults() }

/** The spacing scale under the name DictationField reads it. */
public val LocalThemeConfig: ProvidableCompositionLocal<Spacing> get() = LocalSpacing

/**
 * Falls back to the SharpshooterShapes defaults when no theme provides shapes.
 */
public val LocalShapes: ProvidableCompositionLocal<SharpshooterShapes> =
    staticCompositionLocalOf { SharpshooterShapes.Default }

/**
 * Falls back to the SharpshooterFontFamilies defaults when no theme provides fonts.
 */
public val LocalFontFamilies: ProvidableCompositionLocal<SharpshooterFontFamilies> =
    staticCompositionLocalOf { SharpshooterFontFamilies.DEFAULT }

/**
 * Derived from the shared fallback scheme in light mode so default mode colours match the default
 * palette.
 */
public val LocalModeColors: ProvidableCompositionLocal<SharpshooterModeColors> =
    staticCompositionLocalOf { SharpshooterModeColors.create(defaultColorScheme, preferLight = false) }

/**
 * Argument order differs from SharpshooterModeColors.create: the dark flag first, then the scheme.
 */
public val LocalRunStateColors: ProvidableCompositionLocal<SharpshooterRunStateColors> =
    staticCompositionLocalOf { SharpshooterRunStateColors.create(false, defaultColorScheme) }

/**
 * Falls back to the AppTypography defaults when no theme provides typography.
 */
public val LocalAppTypography: ProvidableCompositionLocal<AppTypography> =
    staticCompositionLocalOf { AppTypography.Default }

/** Document text styles of the theme (AppTypography.toTextStyles). */
public val LocalDocumentTypography: ProvidableCompositionLocal<DocumentTypography> =
    staticCompositionLocalOf { AppTypography.Default.toTextStyles() }

/** @suppress Legal links; not part of the public API. */
internal val LocalLegalLinks = compositionLocalOf { LegalLinks() }

/** App-update call-to-action links. */
public val LocalAppUpdateLinks: ProvidableCompositionLocal<AppUpdateLinks> =
    compositionLocalOf { AppUpdateLinks() }

// The placeholder-image slot defaults to no painter.
/** @suppress Placeholder painter; not part of the public API. */
internal val LocalPlaceholderPainter = compositionLocalOf<Painter?> { null }

/** Companion app links. */
@Suppress("DEPRECATION")
public val LocalCompanionApps: ProvidableCompositionLocal<CompanionApps> =
    compositionLocalOf { CompanionApps() }

/** @suppress Internal string defaults; not part of the public API. */
@Suppress("DEPRECATION")
internal val LocalPrimaryText = compositionLocalOf { "" }

/** The navigation drawer's header title; no header while blank. */
public val LocalDrawerTitle: ProvidableCompositionLocal<String> = staticCompositionLocalOf { "" }

/**
 * Empty by default, so readers get an empty string unless a value is provided.
 */
@Suppress("DEPRECATION")
internal val LocalSecondaryText = compositionLocalOf { "" }

/** The layout dimensions of the screens (side and bottom padding of the composer, ...). */
public val LocalLayoutDimens: ProvidableCompositionLocal<com.bravitro.engine.client.theme.LayoutDimens> =
    staticCompositionLocalOf { com.bravitro.engine.client.theme.LayoutDimens }

/** The composer's dimensions: the same layout dimensions. */
public val LocalComposerDimensions: ProvidableCompositionLocal<com.bravitro.engine.client.theme.LayoutDimens> = LocalLayoutDimens

/** The release flags of the workflow (WorkflowReleasePolicy.featureFlags); a command whose flag is false is hidden. */
public val LocalWorkflowReleaseFlags: ProvidableCompositionLocal<Map<String, Boolean>> =
    compositionLocalOf { emptyMap() }
