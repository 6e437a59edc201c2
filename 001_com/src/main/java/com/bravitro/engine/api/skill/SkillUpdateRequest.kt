/*
 * JSON request body for a skill update: skill_id and body are required, while name and description
 * may be omitted.
 */
package com.bravitro.engine.api.skill

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class SkillUpdateRequest(
    @SerialName("skill_id") val skillId: String,
    val body: String,
    val name: String? = null,
    val description: String? = null,
)
