/*
 * Serializable response of SkillDto entries and a count; missing fields decode as empty list and
 * zero.
 */
package com.bravitro.engine.api.skill

import kotlinx.serialization.Serializable

@Serializable
data class SkillsListResponse(
    val skills: List<SkillDto> = emptyList(),
    val count: Int = 0,
)
