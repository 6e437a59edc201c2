package com.bravitro.engine.client.theme

/**
 * Theme appearance mode preference.
 *
 * [System] follows the platform; [Light] and [Dark] select the corresponding mode.
 */
enum class ThemeMode {
    /**
     * fromName maps any unknown non-null name to this entry, so it is also the catch-all for bad
     * persisted values.
     */
    System,
    Light,
    Dark,
    ;

    /**
     * Lookup is case-sensitive. "dark" does not match Dark, so it resolves to System.
     */
    companion object {
        /**
         * Resolve a persisted name to a [ThemeMode] value.
         *
         * Returns null only when [value] is missing. Unknown strings resolve
         * to [System].
         */
        fun fromName(value: String?): ThemeMode? = value?.let { name ->
            entries.firstOrNull { it.name == name } ?: System
        }
    }
}
