/*
 * Holds a serializable reply saying whether a command is blocked, why, and which skill it
 * requires.
 */
package com.bravitro.engine.api.command

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * All four fields lack defaults, so decoding fails unless each one is present; requiredSkill maps
 * to required_skill.
 */
@Serializable
data class CommandSkillGateBlockedResponse(
    val status: String,
    val blocked: Boolean,
    val reason: String,
    @SerialName("required_skill") val requiredSkill: String,
)
