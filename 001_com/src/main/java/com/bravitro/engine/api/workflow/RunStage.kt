/*
 * Names the stages of a run, each serialized as its lowercase word; reordering constants changes
 * their ordinal values.
 */
package com.bravitro.engine.api.workflow

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
enum class RunStage {
    @SerialName("understanding") UNDERSTANDING,
    @SerialName("researching") RESEARCHING,
    @SerialName("writing") WRITING,
    @SerialName("checking") CHECKING,
    @SerialName("finishing") FINISHING,
}
