package com.bravitro.engine.api.skill

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * A dependency library the project uses that a skill covers: its catalog alias, Maven
 * coordinates and the covering skill's name.
 */
@Serializable
data class CoveredLibraryDto(
    val alias: String,
    val group: String,
    val artifact: String,
    @SerialName("version_ref") val versionRef: String? = null,
    val skill: String,
)
