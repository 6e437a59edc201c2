package com.bravitro.engine.client.render

/** Device = DP size + density. */
private class ScreenSize(
    val id: String,
    val widthDp: Int,
    val heightDp: Int,
    val density: Float,
)
