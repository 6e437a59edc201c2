package com.bravitro.engine.client.render

/** Identifier and size of a store shot. */
internal class StoreShotSpec(
    val id: String,
    val widthDp: Int,
    val heightDp: Int,
    val density: Float,
)
