/*
 * Holds one skill as a serializable record, with defaults for missing details.
 */
package com.bravitro.order66k.api.models

import kotlinx.serialization.Serializable

/**
 * Fields with defaults may be absent from decoded input.
 */
@Serializable
data class ExtractedSkill(
    val name: String,
    val proficiency: String = "unknown",
    val yearsUsed: Int? = null,
    val isValidated: Boolean = false
)
