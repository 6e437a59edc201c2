package com.bravitro.engine.client.render.storeshots.compositor

import kotlinx.serialization.Serializable

/**
 * The store screenshot plan: devices, frames, captions and optional
 * feature-graphic content.
 *
 * @property devices devices by key.
 * @property frames screenshot frames, in order.
 * @property ipadFrames iPad frames; empty when absent.
 * @property captions captions, keyed twice (outer key -> inner key -> caption).
 * @property closer closer captions by key; empty when absent.
 * @property featureGraphic feature-graphic content, or null when absent.
 * @property omitted lists of omitted entries by key; empty when absent.
 * @property playLocales locale key mapping; empty when absent.
 */
@Serializable
data class Storyboard(
    val devices: Map<String, StoryboardDevice>,
    val frames: List<StoryboardFrame>,
    val ipadFrames: List<StoryboardIpadFrame> = emptyList(),
    val captions: Map<String, Map<String, StoreCaption>>,
    val closer: Map<String, StoreCaption> = emptyMap(),
    val featureGraphic: StoreFeatureGraphic? = null,
    val omitted: Map<String, List<String>> = emptyMap(),
    val playLocales: Map<String, String> = emptyMap(),
) {
    /**
     * Declaring the companion lets helpers be added elsewhere as extensions on
     * Storyboard.Companion and called as Storyboard.name(...). The serialization plugin also puts
     * the generated serializer() on this object.
     */
    companion object
}
