package com.bravitro.engine.client.render

/**
 * One capture target: an id plus its size in dp and the density it renders at.
 */
internal class RenderTarget(
    val id: String,
    val widthDp: Int,
    val heightDp: Int,
    val density: Float,
)
