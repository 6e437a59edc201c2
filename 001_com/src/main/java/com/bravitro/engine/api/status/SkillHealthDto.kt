/*
 * Serializable status entry per name; decoding accepts missing confidence and failureCount, which
 * then default to null.
 */
package com.bravitro.engine.api.status

import kotlinx.serialization.Serializable

@Serializable
data class SkillHealthDto(
    val name: String,
    val confidence: Float? = null,
    val failureCount: Int? = null,
)
