/*
 * Serializable request holding an optional skills directory under the serialized key skills_dir.
 */
package com.bravitro.engine.api.skill

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class SkillsDirRequest(
    @SerialName("skills_dir") val skillsDir: String? = null,
)
