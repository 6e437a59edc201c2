package com.bravitro.engine.client.render

/** A device dimension for the matrix. */
internal class DeviceSpec(
    val id: String,
    val widthDp: Int,
    val heightDp: Int,
    val density: Float,
    val fontScale: Float = 1f,
)
