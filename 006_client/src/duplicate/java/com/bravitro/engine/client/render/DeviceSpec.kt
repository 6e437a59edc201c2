package com.bravitro.engine.client.render

/** One device size a screen is captured at. */
internal class DeviceSpec(val id: String, val widthDp: Int, val heightDp: Int, val density: Float)
