/*
 * Serializable result of a named skill operation; success is false unless set explicitly.
 */
package com.bravitro.engine.api.skill

import kotlinx.serialization.Serializable

@Serializable
data class SkillOperationResponse(
    val name: String,
    val success: Boolean = false,
    val message: String? = null,
    val error: String? = null,
)
