/*
 * Three serializable series transitions, each encoded by its lowercase serial name, such as "cut",
 * rather than its constant name.
 */
package com.bravitro.engine.api.image

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
enum class SeriesTransition {
    @SerialName("cut") CUT,
    @SerialName("fade") FADE,
    @SerialName("dissolve") DISSOLVE;

    companion object
}
