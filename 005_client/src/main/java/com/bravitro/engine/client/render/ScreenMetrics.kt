/*
 * Holds one screen's id, dp size and density as read-only values.
 */
package com.bravitro.engine.client.render

/**
 * Not a data class, so equality compares instances, not values.
 */
internal class ScreenMetrics(
    val id: String,
    val widthDp: Int,
    val heightDp: Int,
    val density: Float
)
