package com.bravitro.engine.client.render

/** Identifier and size of a store shot. */
internal class StoreShotSpec(
    val id: String,
    val widthDp: Int,
    val heightDp: Int,
    val density: Float,
)

/** The phone shot most store-shot frames are taken at: 375×812 dp at twice the density. */
internal fun defaultStoreShotSpec(): StoreShotSpec = StoreShotSpec("phone", 375, 812, 2.0f)
