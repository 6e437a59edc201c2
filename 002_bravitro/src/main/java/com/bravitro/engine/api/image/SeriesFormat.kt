package com.bravitro.engine.api.image

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The formats a series can take.
 *
 * [defaultScenes] is the number of scenes a new series of the format starts with.
 * [shape] is the common aspect of the format's scenes.
 */
@Serializable
enum class SeriesFormat(val defaultScenes: Int, val shape: AspectRatio) {
    @SerialName("story") STORY(6, AspectRatio.WIDE),

    @SerialName("carousel") CAROUSEL(6, AspectRatio.PORTRAIT),

    @SerialName("product_showcase") PRODUCT_SHOWCASE(5, AspectRatio.SQUARE),

    @SerialName("how_to") HOW_TO(5, AspectRatio.SQUARE),

    /** Two-scene reveal. */
    @SerialName("before_after") BEFORE_AFTER(2, AspectRatio.SQUARE),

    @SerialName("top_list") TOP_LIST(6, AspectRatio.PORTRAIT),

    @SerialName("place_tour") PLACE_TOUR(6, AspectRatio.WIDE),

    @SerialName("character_set") CHARACTER_SET(6, AspectRatio.SQUARE),

    @SerialName("custom") CUSTOM(4, AspectRatio.SQUARE);

    /**
     * Equals each SerialName only while constant names mirror them, e.g. PRODUCT_SHOWCASE gives
     * "product_showcase"; renaming a constant changes id but not the wire name.
     */
    val id: String get() = name.lowercase()
}
