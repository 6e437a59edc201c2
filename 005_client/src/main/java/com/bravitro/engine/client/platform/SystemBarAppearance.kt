package com.bravitro.engine.client.platform

import androidx.compose.runtime.Composable

/**
 * Styles the platform's system bars for [dark] content. A desktop window has no status or
 * navigation bar of the app's own (the window manager draws the title bar), so there is nothing to
 * style here.
 */
@Suppress("UNUSED_PARAMETER")
@Composable
fun SystemBarAppearance(dark: Boolean, followsSystem: Boolean) {
}

/** The platform locale's tag; a change of the platform locale changes the key. */
@Composable
fun systemLocaleKey(): String = androidx.compose.ui.text.intl.Locale.current.toLanguageTag()
