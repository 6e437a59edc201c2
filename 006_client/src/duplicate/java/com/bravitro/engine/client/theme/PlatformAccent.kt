package com.bravitro.engine.client.theme

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.LocalWindowInfo

import com.sun.jna.Platform

/**
 * Builds the colour scheme driven by the OS accent colour on macOS.
 * On other platforms, or when no accent colour could be read, the
 * scheme is built from [ThemePalette.Platform].
 *
 * The accent is read again each time the window gains focus.
 */
@Composable
fun platformAccentScheme(isDark: Boolean): ActionButtonRow {
    // The platform cannot change while running, so it is checked once per composition.
    val isMac = remember { Platform.isMac() }
    var macAccent by remember {
        // Read on first composition, so the first frame already uses the accent.
        mutableStateOf(if (isMac) MacAccentColor.systemAccent() else null)
    }

    val isFocused = LocalWindowInfo.current.isWindowFocused

    // Re-read the accent whenever the window regains focus.
    LaunchedEffect(isFocused) {
        // Losing focus also restarts the effect, but nothing is read then.
        if (isFocused && isMac) {
            macAccent = MacAccentColor.systemAccent()
        }
    }

    // Fall back to ThemePalette.Platform when no accent is available.
    return remember(macAccent, isDark) {
        val accentSeed: ThemePalette = macAccent ?: ThemePalette.Platform
        ActionButtonRow.fromSeed(accentSeed, isDark)
    }
}
