package com.bravitro.engine.api.image

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** What an attached picture is for when a new picture is made. */
@Serializable
enum class PictureRole {
    @SerialName("style") STYLE,
    @SerialName("subject_object") SUBJECT_OBJECT,
    @SerialName("edit_target") EDIT_TARGET,
}
