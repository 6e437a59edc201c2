package com.bravitro.engine.client.theme

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalWindowInfo
import androidx.compose.ui.platform.WindowInfo
import com.sun.jna.Platform

// On macOS the platform accent is read once and then re-read whenever the window gains focus,
// so a changed system preference is picked up on refocus.
@Composable
fun platformAccentScheme(isDark: Boolean): EngineColorScheme {
    val isMacRemember: Boolean = (run {
        remember {
            Platform.isMac()
        }
    })
    val accentState: MutableState<ThemePalette?> = (run {
        // The initial read happens once per composition, so the first frame already has the macOS
        // accent instead of waiting for the effect.
        remember {
            mutableStateOf(
                if (isMacRemember) {
                    PlatformAccent.readAccentColor()
                } else {
                    null
                },
            )
        }
    })
    val windowInfo: WindowInfo = LocalWindowInfo.current
    val isFocusedRemember: Boolean = windowInfo.isWindowFocused
    // Keyed on focus, so the effect restarts on every focus change and re-reads the accent only
    // when focus is gained.
    LaunchedEffect(isFocusedRemember) {
        if (isFocusedRemember && isMacRemember) {
            accentState.writeAccent(PlatformAccent.readAccentColor())
        }
    }
    val accent: ThemePalette? = accentState.readAccent()
    val scheme: EngineColorScheme = (run {
        remember(accent, isDark) {
            // A null accent (non-Mac, or nothing read) falls back to ThemePalette.Platform; the
            // scheme is rebuilt only when accent or dark mode changes.
            EngineColorScheme.fromAccent(accent ?: ThemePalette.Platform, isDark)
        }
    })
    return scheme
}

private fun MutableState<ThemePalette?>.readAccent(): ThemePalette? = value

private fun MutableState<ThemePalette?>.writeAccent(accent: ThemePalette?) {
    value = accent
}
