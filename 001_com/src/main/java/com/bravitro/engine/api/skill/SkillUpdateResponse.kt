/*
 * JSON reply whose fields are all required, with skillId and userId sent under the snake_case keys
 * skill_id and user_id.
 */
package com.bravitro.engine.api.skill

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class SkillUpdateResponse(
    @SerialName("skill_id") val skillId: String,
    val updated: Boolean,
    @SerialName("user_id") val userId: String,
)
