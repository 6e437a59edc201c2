/*
 * Gives each glass surface role a light and a dark GlassStyle, a frost pair and a liquid-glass
 * tint. Callers pass the current dark flag to styleFor and frostFor to pick one value. A role that
 * gives no dark style reuses its light style in both themes. A role that gives no frost pair uses
 * GlassAppearance.thinningRange. The tint defaults to 0.
 */
package com.bravitro.engine.client.theme

import dev.chrisbanes.haze.glass.GlassStyle

/**
 * The role of a glass-material surface: its light and dark [GlassStyle],
 * its frost pair and its liquid-glass tint.
 *
 * [frostFor] picks the first value of the frost pair for the light theme
 * and the second for the dark theme.
 */
enum class GlassLayer(private val lightStyle: GlassStyle,
                                private val darkStyle: GlassStyle =lightStyle,
                                 private val frost: Pair<Float, Float> = GlassAppearance.thinningRange,
                                val liquidTint: Float = 0.0f,
) {
    /**
     * Uses the panel style in both themes, the default frost range and no tint.
     */
    Pane(GlassAppearance.panelStyle),

    Disc(GlassAppearance.controlStyle),

    /**
     * The only role with its own dark style and a nonzero tint of 0.5. Its frost comes from the
     * strong range.
     */
    Labelled(GlassAppearance.lensStyle, GlassAppearance.lensEdgeStyle, frost = GlassAppearance.thinningRangeStrong, liquidTint = 0.5F),

    /**
     * Uses one style in both themes, with the strong frost range.
     */
    Frosted(GlassAppearance.menuStyle, frost = GlassAppearance.thinningRangeStrong);

    /** The style for the dark or the light theme. */
    fun styleFor(dark: Boolean): GlassStyle =
        if (dark) darkStyle else lightStyle

    /** The frost value for the dark or the light theme. */
    fun frostFor(dark: Boolean): Float =
        if (dark) frost.second else frost.first

}
