package com.bravitro.engine.api.skill

import kotlinx.serialization.Serializable

/**
 * Envelope holding the caller's skills; `count` defaults to the number
 * of skills in the list.
 */
@Serializable
data class SkillMineResponse(
    val skills: List<MySkillDto> = emptyList(),
    val count: Int = skills.size,
)
