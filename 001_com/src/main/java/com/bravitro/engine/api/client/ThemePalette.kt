/*
 * Defines the app's hex theme colors and tone values and exposes them as a single string map keyed
 * by palette names. Each tone entry uses a key built by PaletteKeys.chromaKey from its color's
 * key. Dark surface colors and default-mode flags are stored in the same map.
 */
package com.bravitro.engine.api.client

object ThemePalette {
    const val primaryColor: String = "#FF7100"
    const val secondaryColor: String = "#023BA4"
    const val neutralColor: String = "#141087"
    const val tertiaryColor: String = "#370078"
    const val surfaceContainerColor: String = "#071B40"
    const val surfaceColor: String = "#101037"
    const val surfaceLowestColor: String = "#130923"

    /**
     * Tones are strings so they fit the String-valued palette map; only secondary, tertiary,
     * neutral and neutral variant get a tone.
     */
    private const val secondaryTone: String = "36"
    private const val tertiaryTone: String = "48"
    private const val neutralTone: String = "20"
    private const val neutralVariantTone: String = "24"

    /**
     * neutralVariant reuses neutralColor but has its own tone; both default flags are the string
     * "true" and the default mode is "dark".
     */
    val palette: Map<String, String> = mapOf(
        "palette.primary" to primaryColor,
        "palette.secondary" to secondaryColor,
        PaletteKeys.chromaKey("palette.secondary") to secondaryTone,
        "palette.tertiary" to tertiaryColor,
        PaletteKeys.chromaKey("palette.tertiary") to tertiaryTone,
        "palette.neutral" to neutralColor,
        PaletteKeys.chromaKey("palette.neutral") to neutralTone,
        "palette.neutralVariant" to neutralColor,
        PaletteKeys.chromaKey("palette.neutralVariant") to neutralVariantTone,
        "palette.dark.surfaceLowest" to surfaceLowestColor,
        "palette.dark.surface" to surfaceColor,
        "palette.dark.surfaceContainer" to surfaceContainerColor,
        "palette.default.dark" to "true",
        "palette.default.light" to "true",
        "palette.default.mode" to "dark",
    )
}
