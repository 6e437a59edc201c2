package com.bravitro.engine.api.client

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * A single slot in the navigation graph: a screen and its depth.
 */
@Serializable
public data class NavGraphSlot(
    @SerialName("screen_id") val screenId: ScreenId,
    val depth: Int = 0,
)
