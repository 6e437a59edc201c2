package com.bravitro.engine.client.theme

enum class ThemeMode {
    /**
     * The fallback for unknown names and for an unset default mode.
     */
    System,
    Light,
    Dark;

    companion object {
        // null stays null; an unknown name falls back to System
        fun fromNameOrSystem(name: String?): ThemeMode? =
            if (name == null) null
            else entries.firstOrNull { it.name == name } ?: System
    }
}
