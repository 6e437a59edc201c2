package com.bravitro.engine.api.skill

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * A dependency library the project uses that no skill covers, identified by its
 * catalog alias and Maven coordinates.
 */
@Serializable
data class UncoveredLibraryDto(
    val alias: String,
    val group: String,
    val artifact: String,
    @SerialName("version_ref") val versionRef: String? = null,
)
