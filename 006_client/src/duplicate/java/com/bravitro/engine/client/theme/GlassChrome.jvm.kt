/*
 * GlassAppearance maps a dark flag onto LocalSystemTheme for its content.
 * rememberSystemGlassPolicy keeps a GlassPolicy, first taken from SystemAppearance.appearance. It
 * reads that policy again each time the window gains focus. glassEnabled can only be set from
 * inside this file.
 */
package com.bravitro.engine.client.theme

import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.LocalSystemTheme
import androidx.compose.ui.SystemTheme
import androidx.compose.ui.platform.LocalWindowInfo

@Composable
fun GlassAppearance(darkTheme: Boolean, content: @Composable () -> Unit) {
    CompositionLocalProvider(
        LocalSystemTheme provides if (darkTheme) SystemTheme.Dark else SystemTheme.Light,
        content = content,
    )
}

@Composable
fun rememberSystemGlassPolicy(): GlassPolicy {
    // remember keeps this value across recompositions, so only the effect below ever refreshes it.
    var state by remember { mutableStateOf(SystemAppearance.appearance) }
    val focused = LocalWindowInfo.current.isWindowFocused
    // Re-read the system policy whenever the window gains focus.
    LaunchedEffect(focused) {
        // Acts only when focus is gained; when focus is lost, the last policy read is kept.
        if (focused) state = SystemAppearance.appearance
    }
    return state
}

var glassEnabled: Boolean = false
    private set

@Composable
fun popoverGlassSupported(): Boolean = true
