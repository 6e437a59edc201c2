package com.bravitro.engine.client.render.storeshots

/**
 * One captured card: its [file], [role] and [tag], its size [w] x [h], whether it was [clipped],
 * and an optional [density].
 */
internal data class CapturedCard(
    val file: String,
    val role: String,
    val tag: String,
    val w: Int,
    val h: Int,
    val clipped: Boolean,
    val density: Float? = null,
)
