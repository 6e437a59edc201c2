package com.bravitro.engine.client.render

/** A named device window: its size in dp and its pixel density. */
private class DeviceProfile2(
    val profileId: String,
    val widthDp: Int,
    val heightDp: Int,
    val density: Float,
)
