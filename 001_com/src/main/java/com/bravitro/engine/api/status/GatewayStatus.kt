/*
 * Serializable record of optional gateway status and version strings, each defaulting to null.
 */
package com.bravitro.engine.api.status

import kotlinx.serialization.Serializable

@Serializable
data class GatewayStatus(
    val status: String? = null,
    val version: String? = null
)
