package com.bravitro.engine.client.render.storeshots.compositor

/**
 * Device frame metrics; lengths are in points.
 */
public data class DeviceChrome(
    val screenRadiusPt: Float,
    val bezelPt: Float,
    val island: Boolean,
    val cellular: Boolean,
    val homeIndicatorWidthPt: Float,
    val statusDate: Boolean = false,
    val punchHole: Boolean = false,
)
