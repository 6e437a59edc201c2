package com.bravitro.engine.client.theme

import androidx.compose.ui.graphics.Color

/**
 * Color bundles for each run state, derived from the active
 * [EngineColorScheme] and the dark/light mode.
 */
data class SharpshooterRunStateColors(
    val running: RunStateColors,
    val stalled: RunStateColors,
    val failed: RunStateColors,
    val complete: RunStateColors,
    val offline: RunStateColors,
) {
    companion object {
        /**
         * Build a full run-state color set from a scheme. Running comes from
         * the scheme's primary, tertiary and onBackground; the other four use
         * fixed palette hexes that differ between dark and light mode.
         */
        fun create(dark: Boolean, scheme: EngineColorScheme): SharpshooterRunStateColors = SharpshooterRunStateColors(
            running = RunStateColors(color = scheme.primary, container = scheme.tertiary, onContainer = scheme.onBackground),
            stalled = if (dark) {
                // In dark mode, family and text are light and pip is dark. Light mode swaps these.
                // The dark-mode pip hex becomes the light-mode text, and the dark-mode text hex
                // becomes the light-mode pip.
                RunStateColors(color = Color(0xFFFFB870), container = Color(0xFF5C3400), onContainer = Color(0xFFFFDDB3))
            } else {
                RunStateColors(color = Color(0xFF8A5000), container = Color(0xFFFFDDB3), onContainer = Color(0xFF5C3400))
            },
            failed = if (dark) {
                // The same swap applies here: 8C1D18 and F9DEDC trade the pip and text roles
                // between modes.
                RunStateColors(color = Color(0xFFF2B8B5), container = Color(0xFF8C1D18), onContainer = Color(0xFFF9DEDC))
            } else {
                RunStateColors(color = Color(0xFFB3261E), container = Color(0xFFF9DEDC), onContainer = Color(0xFF8C1D18))
            },
            complete = if (dark) {
                RunStateColors(color = Color(0xFF82D89A), container = Color(0xFF0A5314), onContainer = Color(0xFFC4EED0))
            } else {
                RunStateColors(color = Color(0xFF146C2E), container = Color(0xFFC4EED0), onContainer = Color(0xFF0A5314))
            },
            offline = if (dark) {
                // Only running follows the scheme. Offline, like the other three states, stays
                // fixed whatever the scheme is.
                RunStateColors(color = Color(0xFFCCC2DC), container = Color(0xFF4A4458), onContainer = Color(0xFFE8DEF8))
            } else {
                RunStateColors(color = Color(0xFF625B71), container = Color(0xFFE8DEF8), onContainer = Color(0xFF4A4458))
            },
        )
    }
}
