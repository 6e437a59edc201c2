/*
 * Holds a name, a status and a detail string as one kotlinx.serialization record.
 */
package com.bravitro.engine.api.daemon

import kotlinx.serialization.Serializable

@Serializable
data class HealthCheckDto(
    val name: String,
    val status: String,
    val detail: String
)
