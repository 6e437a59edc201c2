package com.bravitro.engine.client.theme

/**
 * Resolves the effective theme mode from session override and engine settings.
 */
fun resolveMode(settings: Map<String, String>, sessionModeOverride: ThemeMode?): ThemeMode =
    sessionModeOverride ?: when (settings["palette.default.mode"]) {
        "dark" -> ThemeMode.Dark
        "light" -> ThemeMode.Light
        else -> ThemeMode.System
    }
