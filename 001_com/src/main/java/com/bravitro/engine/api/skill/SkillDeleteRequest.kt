package com.bravitro.engine.api.skill

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** Request to delete a skill by its id. */
@Serializable
data class SkillDeleteRequest(
    @SerialName("skill_id")
    val skillId: String? = null,
) {
    /**
     * Holds the plugin-generated serializer(); extensions can target this named companion.
     */
    public companion object SkillDeleteRequestCompanion
}
