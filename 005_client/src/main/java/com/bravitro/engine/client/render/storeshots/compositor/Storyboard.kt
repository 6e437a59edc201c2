package com.bravitro.engine.client.render.storeshots.compositor

import kotlinx.serialization.Serializable

/**
 * Serializable storyboard for the store screenshot compositor: devices, frames, iPad frames,
 * captions and optional extras.
 */
@Serializable
public data class Storyboard(
    val devices: Map<String, StoryboardDevice>,
    val frames: List<StoryboardFrame>,
    val ipadFrames: List<StoryboardIpadFrame> = emptyList(),
    val captions: Map<String, Map<String, StoreCaption>>,
    /** Closer captions by locale; empty when absent. */
    val closer: Map<String, StoreCaption> = emptyMap(),
    val panoramaExcept: List<String> = emptyList(),
    val featureGraphic: StoreFeatureGraphic? = null,
    val look: String? = null,
    /** Keys to omit, grouped by a string key. */
    val omitted: Map<String, List<String>> = emptyMap(),
    /** Maps one locale label to another. */
    val playLocales: Map<String, String> = emptyMap(),
)
