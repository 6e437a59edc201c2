package com.bravitro.engine.client.render

/**
 * One shot viewport: a logical size in **dp** and the pixel density the image is rendered at.
 *
 * @property widthDp logical viewport width in dp.
 * @property heightDp logical viewport height in dp.
 * @property density pixel density of the rendered image.
 * @property fontScale font scale; `1.0` unless given.
 */
internal class ViewportSpec(
    val widthDp: Int,
    val heightDp: Int,
    val density: Float,
    val fontScale: Float = 1.0f,
)
