/*
 * Serializable request carrying a skill's name, description and body; sessionId is read and
 * written under the key session_id.
 */
package com.bravitro.engine.api.skill

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class SkillSalvageRequest(
    @SerialName("session_id") val sessionId: String? = null,
    val name: String,
    val description: String,
    val body: String,
    val provenance: String? = null,
    val version: String? = null,
)
