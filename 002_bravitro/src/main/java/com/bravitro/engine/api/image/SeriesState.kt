package com.bravitro.engine.api.image

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Where an image series stands.
 *
 * @property active true only while the series is being drawn.
 */
@Serializable
enum class SeriesState(val active: Boolean) {
    /**
     * The only active state; the serial names are the wire form, so renaming them breaks decoding.
     */
    @SerialName("drawing") DRAWING(true),
    @SerialName("awaiting_anchor") AWAITING_ANCHOR(false),
    @SerialName("complete") COMPLETE(false),
    @SerialName("partial") PARTIAL(false),
    @SerialName("stopped") STOPPED(false),
    @SerialName("failed") FAILED(false),
}
