package com.bravitro.engine.client.render.storeshots.compositor

/**
 * The backdrop style of a [StoreLook]: whether it is drawn from the dark scheme of the raw screens, and whether the
 * caption accent takes the brand colour (`palette.primary`).
 */
enum class BackgroundTone(private val dark: Boolean, val brand: Boolean) {
    PER_FRAME(false, false),
    TONAL(true, false),
    BRAND_GRADIENT(false, true),
    NEAR_BLACK(true, false),
    DEEP_BRAND(true, true),
    SPOTLIGHT(true, false),
    LIGHT_BRAND(false, true),
    ;

    fun isDark(): Boolean = dark
}
