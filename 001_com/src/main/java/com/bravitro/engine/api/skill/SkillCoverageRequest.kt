/*
 * Holds one optional catalog path, read from the JSON key catalog_path and null when that key is
 * absent.
 */
package com.bravitro.engine.api.skill

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class SkillCoverageRequest(
    @SerialName("catalog_path") val catalogPath: String? = null,
)
