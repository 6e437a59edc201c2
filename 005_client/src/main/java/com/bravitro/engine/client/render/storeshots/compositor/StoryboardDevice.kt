package com.bravitro.engine.client.render.storeshots.compositor

import kotlinx.serialization.Serializable

/** The device a storyboard targets: screen size, density and system bar insets in pixels. */
@Serializable
public data class StoryboardDevice(public val w: Int, public val h: Int, public val density: Float, public val statusBarPx: Int, public val homeIndicatorPx: Int)
