package com.bravitro.engine.client.render

/**
 * A device profile the screens are rendered for: an id used in the file name, a size in dp and
 * the density the size is scaled by.
 */
internal class DeviceProfile(
    val id: String,
    val widthDp: Int,
    val heightDp: Int,
    val density: Float,
)
