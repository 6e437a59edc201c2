/*
 * Serializable record naming one card's image file, its role and optional size.
 */
package com.bravitro.engine.client.render.storeshots.compositor

import kotlinx.serialization.Serializable

/**
 * Omitted fields decode as role "hero", zero width and height, and null density.
 */
@Serializable
public data class RawCard(
    val file: String,
    val role: String = "hero",
    val w: Int = 0,
    val h: Int = 0,
    val density: Float? = null,
)
