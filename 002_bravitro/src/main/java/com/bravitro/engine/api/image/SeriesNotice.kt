/*
 * Serializable set of series notices, each read and written in JSON as its snake_case SerialName
 * rather than the constant name.
 */
package com.bravitro.engine.api.image

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
public enum class SeriesNotice {
    @SerialName("out_of_credits") OUT_OF_CREDITS,
    @SerialName("some_not_drawn") SOME_NOT_DRAWN,
    @SerialName("interrupted") INTERRUPTED,
    @SerialName("workflow_waiting") WORKFLOW_WAITING,
}
