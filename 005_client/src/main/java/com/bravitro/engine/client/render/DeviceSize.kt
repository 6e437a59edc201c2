package com.bravitro.engine.client.render

/** A device surface size: id, dp dimensions and canvas density. */
internal class DeviceSize(
    val id: String,
    val widthDp: Int,
    val heightDp: Int,
    val density: Float,
)
