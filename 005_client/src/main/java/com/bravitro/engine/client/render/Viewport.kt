package com.bravitro.engine.client.render

/** A review viewport: its size in dp and the density it is rendered at. */
internal class Viewport(
    val id: String,
    val widthDp: Int,
    val heightDp: Int,
    val density: Float,
)
