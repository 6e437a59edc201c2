/*
 * Carries the result of deleting a skill: its id, serialized as skill_id, and a deleted flag.
 */
package com.bravitro.engine.api.skill

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
public data class SkillDeleteResponse(
    @SerialName("skill_id") val skillId: String,
    val deleted: Boolean,
)
