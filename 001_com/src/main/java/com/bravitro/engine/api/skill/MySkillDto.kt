/*
 * Holds one skill as a kotlinx.serialization record, mapping the snake_case keys skill_id and
 * is_generated to skillId and isGenerated.
 */
package com.bravitro.engine.api.skill

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Keys missing from input take their defaults: isGenerated becomes true and the other optional
 * fields become null.
 */
@Serializable
data class MySkillDto(
    @SerialName("skill_id") val skillId: String,
    val name: String,
    val description: String? = null,
    val version: String? = null,
    @SerialName("is_generated") val isGenerated: Boolean = true,
    val attached: Boolean? = null,
    val enabled: Boolean? = null,
    val body: String? = null,
)
