package com.bravitro.engine.api.image

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Image quality tier; [label] is the display text.
 */
@Serializable
enum class ImageQuality(val label: String) {
    /**
     * Serialized by the lowercase SerialName, not by label or constant name.
     */
    @SerialName("regular")
    REGULAR("Regular"),
    @SerialName("extreme")
    EXTREME("Extreme"),
    ;

    companion object
}
