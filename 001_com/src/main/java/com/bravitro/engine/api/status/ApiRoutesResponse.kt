/*
 * Serializable payload that pairs ServedRoute entries with a count and a version.
 */
package com.bravitro.engine.api.status

import kotlinx.serialization.Serializable

@Serializable
public data class ApiRoutesResponse(
    val routes: List<ServedRoute>,
    val count: Int,
    val version: String,
)
