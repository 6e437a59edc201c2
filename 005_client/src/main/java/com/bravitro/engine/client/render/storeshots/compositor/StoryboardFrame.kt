package com.bravitro.engine.client.render.storeshots.compositor

import kotlinx.serialization.Serializable

/**
 * One frame in a storyboard selection. The selector fields ([panorama] / [layout]) optionally
 * narrow the frame to a single variant.
 */
@Serializable
data class StoryboardFrame(
    val id: String,
    /** The device ids this frame appears on; empty by default. */
    val devices: List<String> = emptyList(),
    /** Optional panorama variant this frame targets. */
    val panorama: String? = null,
    /** Optional layout variant this frame targets. */
    val layout: String? = null,
)
