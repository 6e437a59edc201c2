/*
 * Carries a skill's name and content; when decoded input omits them, source defaults to built-in,
 * is_generated to true and user_owned to false.
 */
package com.bravitro.engine.api.skill

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class SkillContentResponse(
    val name: String,
    val content: String,
    val source: String = "built-in",
    @SerialName("is_generated") val isGenerated: Boolean = true,
    @SerialName("user_owned") val userOwned: Boolean = false,
)
