/*
 * Picks the theme mode: a non-null current wins; otherwise palette.default.mode "dark" or "light"
 * maps to its mode, and anything else, or a missing key, gives System.
 */
package com.bravitro.engine.client.theme

fun resolveThemeMode(props: Map<String, String>, current: ThemeMode?): ThemeMode =
    current ?: when (props["palette.default.mode"]) {
        "dark" -> ThemeMode.Dark
        "light" -> ThemeMode.Light
        else -> ThemeMode.System
    }
