/*
 * Each glass shape holds a light GlassStyle, a dark one that defaults to the light, and a frost
 * pair read as (light, dark). styleFor and frostAmount select from these by isDark.
 */
package com.bravitro.engine.client.theme

import dev.chrisbanes.haze.glass.GlassStyle

enum class GlassShape(
    private val light: GlassStyle,
    private val dark: GlassStyle = light,
    private val frost: Pair<Float, Float> = edgeFade,
    val liquidTint: Float = 0f,
) {
    Pane(chromeStyle),
    Disc(surfaceStyle),
    Labelled(drawerStyle, drawerEdgeStyle, overlayAlpha, 0.5f),
    Frosted(popoverStyle, frost = overlayAlpha);

    fun styleFor(isDark: Boolean): GlassStyle = if (isDark) dark else light

    fun frostAmount(isDark: Boolean): Float = if (isDark) frost.second else frost.first
}
