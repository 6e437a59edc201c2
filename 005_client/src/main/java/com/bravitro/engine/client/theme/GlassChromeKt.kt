/*
 * Tracks glass-chrome settings for Compose: two static composition locals with defaults, a
 * read-only flag, a wrapper that supplies the light or dark system theme, and a composable that
 * keeps the detected glass policy in remembered state. The policy is detected once on first
 * composition and again each time the window gains focus.
 */
package com.bravitro.engine.client.theme

import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.InternalComposeUiApi
import androidx.compose.ui.LocalSystemTheme
import androidx.compose.ui.SystemTheme
import androidx.compose.ui.platform.LocalWindowInfo

/**
 * Static local: composables with no provider above them read false, and a new provided value
 * recomposes the whole subtree beneath it.
 */
val glassEnabledLocal: ProvidableCompositionLocal<Boolean> = staticCompositionLocalOf { false }
val glassThemeLocal: ProvidableCompositionLocal<SystemGlassPolicy> =
    staticCompositionLocalOf { SystemGlassPolicy(true, false) }

private var LocalGlassEnabled: Boolean = false

/**
 * True while translucent "glass" chrome should render.
 */
public val isGlassEnabled: Boolean
    get() = LocalGlassEnabled

/**
 * Provides [LocalSystemTheme] as dark or light, following [darkTheme], to [content].
 */
@OptIn(InternalComposeUiApi::class)
@Composable
public fun GlassAppearance(
    darkTheme: Boolean,
    content: @Composable () -> Unit,
): Unit = CompositionLocalProvider(
    LocalSystemTheme.provides(if (darkTheme) SystemTheme.Dark else SystemTheme.Light),
    content = content,
)

/**
 * Remembers the system glass policy and detects it again whenever the window gains focus.
 */
@Composable
public fun rememberSystemGlassPolicy(): SystemGlassPolicy {
    val override = remember {
        mutableStateOf<SystemGlassPolicy>(AppearanceDetector.detectAppearance())
    }
    val focused = LocalWindowInfo.current.isWindowFocused
    // Keyed on focus, so the effect restarts on every focus change, but only gaining focus
    // re-detects; losing focus keeps the last policy.
    LaunchedEffect(focused) {
        if (focused) storeGlassPolicy(override, AppearanceDetector.detectAppearance())
    }
    // Reading the state during composition makes later writes recompose this caller.
    return loadGlassPolicy(override)
}

/** Whether popovers can render glass. */
@Composable
public fun popoverGlassSupported(): Boolean = true

private fun loadGlassPolicy(s: MutableState<SystemGlassPolicy>): SystemGlassPolicy =
    s.value

private fun storeGlassPolicy(s: MutableState<SystemGlassPolicy>, p: SystemGlassPolicy) {
    s.value = p
}
