/*
 * Defines three generation intents, each serialized by kotlinx.serialization under its lowercase
 * SerialName rather than the constant name.
 */
package com.bravitro.engine.api.image

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The generation intent.
 */
@Serializable
public enum class PictureIntent {
    @SerialName("new")
    NEW,

    @SerialName("edit")
    EDIT,

    @SerialName("redo")
    REDO,
}
