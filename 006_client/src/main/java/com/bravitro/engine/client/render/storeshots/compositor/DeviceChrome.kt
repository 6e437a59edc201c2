package com.bravitro.engine.client.render.storeshots.compositor

/**
 * Device frame metrics; lengths are in points.
 */
public data class DeviceChrome(
    val screenRadiusPt: Float,
    val bezelPt: Float,
    val isIsland: Boolean,
    val hasCellular: Boolean,
    val homeIndicatorWidthPt: Float,
    val isStatusDate: Boolean = false,
    val isPunchHole: Boolean = false,
)
