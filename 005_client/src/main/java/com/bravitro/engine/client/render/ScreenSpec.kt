package com.bravitro.engine.client.render

/** One screen at one size and density, with dimensions in dp. */
internal class ScreenSpec(
    val id: String,
    val widthDp: Int,
    val heightDp: Int,
    val density: Float,
)
