package com.bravitro.engine.client.render

/**
 * The display a frame is rendered for, in dp.
 */
class DisplayProfile(
    val id: String,
    /** The frame's width in dp. */
    val widthDp: Int,
    val heightDp: Int,
    /** Density scale. */
    val density: Float,
)
