package com.bravitro.engine.client.render.storeshots.compositor

import kotlinx.serialization.Serializable

/**
 * A storyboard frame: its [id] and the names of the devices it lists (none by default).
 */
@Serializable
public data class StoryboardFrame(
    val id: String,
    val devices: List<String> = emptyList(),
)
