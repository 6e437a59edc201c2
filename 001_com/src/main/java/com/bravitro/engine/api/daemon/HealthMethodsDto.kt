/*
 * Serializable value holding method counts alongside the list of probed method names.
 */
package com.bravitro.engine.api.daemon

import kotlinx.serialization.Serializable

@Serializable
data class HealthMethodsDto(
    val total: Int,
    val registered: Int,
    val missing: Int,
    val probed: List<String>,
)
