package com.bravitro.engine.client.render.storeshots.compositor

import kotlinx.serialization.Serializable

/** The store feature-graphic spec: its size and the caption drawn on it. */
@Serializable public data class StoreFeatureGraphic(public val w: Int, public val h: Int, public val caption: String)
