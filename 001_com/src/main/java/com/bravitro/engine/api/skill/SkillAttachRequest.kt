/*
 * Serializes a project_id, skill_id and enabled flag as JSON; a missing enabled decodes to true
 * and missing ids to null.
 */
package com.bravitro.engine.api.skill

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
public data class SkillAttachRequest(
    @SerialName("project_id") val projectId: String? = null,
    @SerialName("skill_id") val skillId: String? = null,
    val enabled: Boolean = true,
) {
    public companion object
}
