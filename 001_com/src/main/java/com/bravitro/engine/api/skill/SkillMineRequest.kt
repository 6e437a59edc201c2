package com.bravitro.engine.api.skill

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Request body for listing the caller's own skills, optionally filtered
 * by `project_id` and/or `skill_id`.
 *
 * `limit` and `offset` page the results. `include_body` asks for each
 * skill's body to be returned alongside its metadata.
 */
@Serializable
data class SkillMineRequest(
    @SerialName("project_id") val projectId: String? = null,
    @SerialName("include_body") val includeBody: Boolean = false,
    @SerialName("skill_id") val skillId: String? = null,
    val limit: Int? = null,
    val offset: Int = 0,
) {
    /**
     * Paging bounds for limit. The request itself never applies them, so a null, zero, negative or
     * oversized limit arrives exactly as sent and must be clamped by the caller.
     */
    companion object {
        const val DEFAULT_LIMIT = 10
        const val MAX_LIMIT = 50
    }
}
