package com.bravitro.engine.client.theme

import androidx.compose.ui.graphics.Color

/**
 * Color bundles for each run state, derived from the active
 * [AutofireColorScheme2] and the dark/light mode.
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
        fun create(dark: Boolean, scheme: AutofireColorScheme2): SharpshooterRunStateColors = SharpshooterRunStateColors(
            running = RunStateColors(family = scheme.primary, pip = scheme.tertiary, text = scheme.onBackground),
            stalled = if (dark) {
                // In dark mode, family and text are light and pip is dark. Light mode swaps these.
                // The dark-mode pip hex becomes the light-mode text, and the dark-mode text hex
                // becomes the light-mode pip.
                RunStateColors(family = Color(0xFFFFB870), pip = Color(0xFF5C3400), text = Color(0xFFFFDDB3))
            } else {
                RunStateColors(family = Color(0xFF8A5000), pip = Color(0xFFFFDDB3), text = Color(0xFF5C3400))
            },
            failed = if (dark) {
                // The same swap applies here: 8C1D18 and F9DEDC trade the pip and text roles
                // between modes.
                RunStateColors(family = Color(0xFFF2B8B5), pip = Color(0xFF8C1D18), text = Color(0xFFF9DEDC))
            } else {
                RunStateColors(family = Color(0xFFB3261E), pip = Color(0xFFF9DEDC), text = Color(0xFF8C1D18))
            },
            complete = if (dark) {
                RunStateColors(family = Color(0xFF82D89A), pip = Color(0xFF0A5314), text = Color(0xFFC4EED0))
            } else {
                RunStateColors(family = Color(0xFF146C2E), pip = Color(0xFFC4EED0), text = Color(0xFF0A5314))
            },
            offline = if (dark) {
                // Only running follows the scheme. Offline, like the other three states, stays
                // fixed whatever the scheme is.
                RunStateColors(family = Color(0xFFCCC2DC), pip = Color(0xFF4A4458), text = Color(0xFFE8DEF8))
            } else {
                RunStateColors(family = Color(0xFF625B71), pip = Color(0xFFE8DEF8), text = Color(0xFF4A4458))
            },
        )
    }
}
