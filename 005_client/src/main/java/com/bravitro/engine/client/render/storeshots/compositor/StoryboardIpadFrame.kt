package com.bravitro.engine.client.render.storeshots.compositor

import kotlinx.serialization.Serializable

/**
 * An extra iPad frame. [source] names the panorama this frame renders; [device] optionally
 * narrows the frame to a single device.
 */
@Serializable
data class StoryboardIpadFrame(
    val id: String,
    /** The iPad panorama this frame renders. */
    val source: String,
    /** Optional single device this frame is limited to. */
    val device: String? = null,
)
