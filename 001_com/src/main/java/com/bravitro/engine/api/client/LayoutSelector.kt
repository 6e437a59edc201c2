package com.bravitro.engine.api.client

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The declared screen-density layout selector of a screen.
 */
@Serializable
enum class LayoutSelector {
    /**
     * The lowercase SerialName is the wire form; renaming a constant leaves encoded values
     * unchanged.
     */
    @SerialName("standard")
    Standard,

    @SerialName("compact")
    Compact,

    @SerialName("expanded")
    Expanded,

    @SerialName("focus")
    Focus,

    @SerialName("immersive")
    Immersive,
}
