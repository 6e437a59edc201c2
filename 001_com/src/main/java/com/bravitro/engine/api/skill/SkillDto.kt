/*
 * Holds one skill record for kotlinx.serialization, mapping the snake_case wire keys to camelCase
 * properties.
 */
package com.bravitro.engine.api.skill

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only name must be present; any other missing field decodes as null, except isGenerated, which
 * defaults to true, and userOwned, which defaults to false.
 */
@Serializable
data class SkillDto(
    val name: String,
    val description: String? = null,
    val version: String? = null,
    val active: Boolean? = null,
    @SerialName("use_count") val useCount: Int? = null,
    @SerialName("routing_hint") val routingHint: String? = null,
    val triggers: List<String>? = null,
    val category: String? = null,
    val scope: String? = null,
    @SerialName("is_generated") val isGenerated: Boolean = true,
    @SerialName("user_owned") val userOwned: Boolean = false,
)
