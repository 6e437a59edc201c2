package com.bravitro.engine.client.render.storeshots.compositor

import kotlinx.serialization.Serializable

/**
 * Caption for one store screenshot.
 *
 * @property h The headline.
 * @property s Optional subtitle.
 * @property accent Optional accent color.
 */
@Serializable
data class StoreCaption(
    val h: String,
    val s: String? = null,
    val accent: String? = null,
)
