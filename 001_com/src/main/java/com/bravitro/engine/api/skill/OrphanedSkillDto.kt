/*
 * Serializable skill record; triggers default to an empty list when omitted.
 */
package com.bravitro.engine.api.skill

import kotlinx.serialization.Serializable

@Serializable
data class OrphanedSkillDto(
    val name: String,
    val description: String,
    val triggers: List<String> = emptyList(),
)
