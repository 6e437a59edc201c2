/*
 * Kotlinx-serialized library entry: an alias with group and artifact coordinates.
 */
package com.bravitro.engine.api.skill

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * versionRef reads the JSON key version_ref and stays null when absent.
 */
@Serializable
data class UncoveredLibraryDto(
    val alias: String,
    val group: String,
    val artifact: String,
    @SerialName("version_ref") val versionRef: String? = null,
)
