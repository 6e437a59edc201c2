package com.bravitro.engine.api.workspace

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Read states of a material.
 *
 * Wire values are snake_case.
 */
@Serializable
enum class MaterialReadState {
    @SerialName("read")
    READ,

    /**
     * Wire value stays fixed even if the constant is renamed.
     */
    @SerialName("partly_read")
    PARTLY_READ,

    @SerialName("not_read")
    NOT_READ,
}
