package com.bravitro.engine.client.theme

import androidx.compose.ui.graphics.Color
import com.bravitro.engine.client.strings.UiText
import com.materialkolor.PaletteStyle

/** Material 3 accent color with semantic naming.
 *
 * Each variant carries its own light-mode and dark-mode ARGB value.
 * Use [colorFor] to resolve by brightness.
 *
 * @property accentToken The [UiText] token identifying this accent.
 * @property lightColor ARGB color for light mode.
 * @property darkColor ARGB color for dark mode.
 * @property paletteStyle MaterialKolor palette style for dynamic palette generation.
 * @property neutral Whether this accent is neutral (gray-scale palette).
 */
enum class AccentColor(
    val accentToken: UiText,
    val lightColor: Long,
    val darkColor: Long,
    val paletteStyle: PaletteStyle = PaletteStyle.Vibrant,
    val neutral: Boolean = false,
) {
    // ── Icon-derived ─────────────────────────────────────────────────────
    /** Accent derived from the app icon. */
    Icon(UiText.ACCENT_ICON, primaryBlueValue, secondaryBlueValue, paletteStyle = PaletteStyle.TonalSpot),

    // ── System ───────────────────────────────────────────────────────────
    /** Platform accent. */
    Platform(UiText.ACCENT_SYSTEM, primaryBlueValue, secondaryBlueValue),

    // ── Semantic ─────────────────────────────────────────────────────────
    Red(UiText.ACCENT_RED, rgbColorOf(0xFF, 0x38, 0x3C), rgbColorOf(0xFF, 0x42, 0x45)),
    /**
     * Each semantic accent pairs a light value with a slightly brighter dark value. Red, for
     * example, goes from 0x38 to 0x42 in its green channel.
     */
    Orange(UiText.ACCENT_ORANGE, rgbColorOf(0xFF, 0x8D, 0x28), rgbColorOf(0xFF, 0x92, 0x30)),
    Yellow(UiText.ACCENT_YELLOW, rgbColorOf(0xFF, 0xCC, 0x00), rgbColorOf(0xFF, 0xD6, 0x00)),
    Green(UiText.ACCENT_GREEN, rgbColorOf(0x34, 0xC7, 0x59), rgbColorOf(0x30, 0xD1, 0x58)),
    Mint(UiText.ACCENT_MINT, rgbColorOf(0x00, 0xC8, 0xB3), rgbColorOf(0x00, 0xDA, 0xC3)),
    Teal(UiText.ACCENT_TEAL, rgbColorOf(0x00, 0xC3, 0xD0), rgbColorOf(0x00, 0xD2, 0xE0)),
    Cyan(UiText.ACCENT_CYAN, rgbColorOf(0x00, 0xC0, 0xE8), rgbColorOf(0x3C, 0xD3, 0xFE)),
    Blue(UiText.ACCENT_BLUE, primaryBlueValue, secondaryBlueValue),
    Indigo(UiText.ACCENT_INDIGO, rgbColorOf(0x61, 0x55, 0xF5), rgbColorOf(0x6D, 0x7C, 0xFF)),
    Purple(UiText.ACCENT_PURPLE, rgbColorOf(0xCB, 0x30, 0xE0), rgbColorOf(0xDB, 0x34, 0xF2)),
    Pink(UiText.ACCENT_PINK, rgbColorOf(0xFF, 0x2D, 0x55), rgbColorOf(0xFF, 0x37, 0x5F)),

    // ── Neutral-ish ──────────────────────────────────────────────────────
    Brown(
        UiText.ACCENT_BROWN,
        rgbColorOf(0xAC, 0x7F, 0x5E),
        rgbColorOf(0xB7, 0x8A, 0x66),
        paletteStyle = PaletteStyle.TonalSpot,
    ),
    /**
     * Graphite is the only accent with identical light and dark values and the only one marked
     * neutral. Being in ReservedNames, it is also ignored when passed as a fallback.
     */
    Graphite(
        UiText.ACCENT_GRAPHITE,
        rgbColorOf(0x8E, 0x8E, 0x93),
        rgbColorOf(0x8E, 0x8E, 0x93),
        paletteStyle = PaletteStyle.Neutral,
        neutral = true,
    ),

    // ── Special ──────────────────────────────────────────────────────────
    /** User-configurable custom accent; only resolves when a custom color is given. */
    Custom(UiText.ACCENT_CUSTOM, primaryBlueValue, secondaryBlueValue),
    /**
     * Icon, Platform, Blue and Custom share the same blue pair, so colorFor cannot tell them
     * apart. They differ only in token, palette style and how resolve treats them.
     */
    ;

    /** Resolve the ARGB color for this variant given brightness. */
    fun colorFor(dark: Boolean): Long = if (dark) darkColor else lightColor

    /**
     * The Default value is not reached through resolve: the name "Default" is never an entry or
     * alias here, and as a fallback it is skipped outright.
     */
    companion object {
        /** The default accent when no custom preference is set. */
        val Default: AccentColor = Platform

        /** Names that are ignored when given as a fallback. */
        private val ReservedNames: Set<String> = setOf(Graphite.name, "Default")

        /** Alternative palette names and the accents they map to. */
        val Aliases: Map<String, AccentColor> = mapOf(
            "Brand" to Icon,
            "IconPrimary" to Orange,
            "IconGround" to Blue,
            "IconDeep" to Blue,
            "Violet" to Indigo,
            "Rose" to Pink,
            "Amber" to Orange,
            "Gold" to Yellow,
            "Lime" to Yellow,
            "Sky" to Blue,
        )

        /** Look up an accent by enum name, then by alias. */
        private fun findByName(name: String?) =
            name?.let { AccentColor.entries.firstOrNull { color -> color.name == name } ?: Aliases[name] }

        /**
         * Resolve a [primary] palette name to an [AccentColor] enum.
         * If [primary] does not resolve, attempt [fallback] unless it is a reserved name.
         * Returns null if neither resolves (treat as default/null).
         * If [Custom] is resolved but [customColor] is missing, returns null.
         */
        fun resolve(primary: String?, fallback: String?, customColor: Color?) =
            (findByName(primary) ?: fallback
                ?.takeIf { fallbackName -> fallbackName !in ReservedNames }
                ?.let { findByName(it) })
                ?.takeIf { color -> color != Custom || customColor != null }
    }
}
