package com.bravitro.engine.client.render.storeshots.compositor

/**
 * The composite's backdrop look, picked with `--look <Name>`: the overlay [alpha], the
 * phone-frame geometry and the [BackgroundTone] [style].
 */
enum class StoreLook(
    /** The fill transparency of the backdrop overlay. */
    val alpha: Float,

    /** Phone-frame geometry; every look shares the same values. */
    val phoneOffset: Int,
    val phoneScale: Float,
    val phoneSpread: Float,
    val phoneSharpness: Float,
    val phoneOpacity: Float,

    /** The backdrop overlay style. */
    val style: BackgroundTone = BackgroundTone.PER_FRAME,
) {
    Standard(
        alpha = 0.60f,
        phoneOffset = 0,
        phoneScale = 0.8f,
        phoneSpread = 0.16f,
        phoneSharpness = 0.92f,
        phoneOpacity = 0.62f,
    ),

    Tonal(
        alpha = 0.42f,
        phoneOffset = 0,
        phoneScale = 0.8f,
        phoneSpread = 0.16f,
        phoneSharpness = 0.92f,
        phoneOpacity = 0.62f,
        style = BackgroundTone.TONAL,
    ),

    BrandGradient(
        alpha = 0.82f,
        phoneOffset = 0,
        phoneScale = 0.8f,
        phoneSpread = 0.16f,
        phoneSharpness = 0.92f,
        phoneOpacity = 0.62f,
        style = BackgroundTone.BRAND_GRADIENT,
    ),

    /**
     * Alpha 0 makes the overlay fill fully transparent.
     */
    NearBlack(
        alpha = 0.0f,
        phoneOffset = 0,
        phoneScale = 0.8f,
        phoneSpread = 0.16f,
        phoneSharpness = 0.92f,
        phoneOpacity = 0.62f,
        style = BackgroundTone.NEAR_BLACK,
    ),

    DeepBrand(
        alpha = 0.64f,
        phoneOffset = 0,
        phoneScale = 0.8f,
        phoneSpread = 0.16f,
        phoneSharpness = 0.92f,
        phoneOpacity = 0.62f,
        style = BackgroundTone.DEEP_BRAND,
    ),

    Spotlight(
        alpha = 0.85f,
        phoneOffset = 0,
        phoneScale = 0.8f,
        phoneSpread = 0.16f,
        phoneSharpness = 0.92f,
        phoneOpacity = 0.62f,
        style = BackgroundTone.SPOTLIGHT,
    ),

    /**
     * LIGHT_BRAND is not dark, yet needsOverlay still returns true for it.
     */
    LightBrand(
        alpha = 0.70f,
        phoneOffset = 0,
        phoneScale = 0.8f,
        phoneSpread = 0.16f,
        phoneSharpness = 0.92f,
        phoneOpacity = 0.62f,
        style = BackgroundTone.LIGHT_BRAND,
    ),
    ;

    /** True for the dark tonal styles and for [BackgroundTone.LIGHT_BRAND]. */
    fun needsOverlay(): Boolean = usesTonalStyle() || style == BackgroundTone.LIGHT_BRAND

    /** Whether the backdrop is a dark tonal style. */
    fun usesTonalStyle(): Boolean = style.isDark()

    companion object {
        /** Parses a `--look <Name>` value (case-insensitive); absent or blank means [Standard]. */
        fun parse(raw: String?): StoreLook {
            // null, empty and whitespace-only values all fall back to Standard.
            val name = raw?.takeIf { it.isNotBlank() } ?: return Standard
            // Names are unique ignoring case, so singleOrNull finds at most one; an unknown name
            // fails with the list of valid looks.
            return entries.singleOrNull { it.name.equals(name, ignoreCase = true) }
                ?: error("--look $name: one of ${entries.joinToString { it.name }}")
        }
    }
}
