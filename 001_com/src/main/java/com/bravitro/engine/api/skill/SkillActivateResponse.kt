/*
 * Holds a skill activation result that kotlinx.serialization maps to and from JSON, with the
 * snake_case status keys mapped to camelCase properties.
 */
package com.bravitro.engine.api.skill

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Any optional key left out of the JSON decodes to its default of null.
 */
@Serializable
public data class SkillActivateResponse(
    val activated: Boolean,
    val name: String? = null,
    @SerialName("previous_status") val previousStatus: String? = null,
    @SerialName("new_status") val newStatus: String? = null,
    val error: String? = null,
) {
    public companion object
}
