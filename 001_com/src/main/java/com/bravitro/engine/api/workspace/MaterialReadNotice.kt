package com.bravitro.engine.api.workspace

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Read state reported for the material at [relPath].
 */
@Serializable
data class MaterialReadNotice(
    @SerialName("rel_path") val relPath: String,
    val state: MaterialReadState,
)
