/*
 * Serializable skill activation request; both fields may be omitted and then default to null.
 */
package com.bravitro.engine.api.skill

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class SkillActivateRequest(
    val name: String? = null,
    @SerialName("skills_dir") val skillsDir: String? = null,
)
