package com.bravitro.engine.client.render

/** A device size with optional status bar and home indicator insets. */
internal class DeviceInsetsSpec(
    val id: String,
    val widthDp: Int,
    val heightDp: Int,
    val density: Float,
    val statusBarDp: Int = 0,
    val homeIndicatorDp: Int = 0,
)
