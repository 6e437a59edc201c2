package com.bravitro.engine.client.render

/**
 * A device's display in dp: its id, width, height and density scale.
 */
internal class DeviceProfile(
    val id: String,
    val widthDp: Int,
    val heightDp: Int,
    val density: Float,
)
