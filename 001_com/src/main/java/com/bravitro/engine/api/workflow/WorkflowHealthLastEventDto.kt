/*
 * Serializable record of an event: nullable type and detail text, plus an age in milliseconds
 * under the key age_ms.
 */
package com.bravitro.engine.api.workflow

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Absent keys decode to null strings and an age of zero.
 */
@Serializable
data class WorkflowHealthLastEventDto(
    val type: String? = null,
    val detail: String? = null,
    @SerialName("age_ms")
    val ageMs: Long = 0,
)
