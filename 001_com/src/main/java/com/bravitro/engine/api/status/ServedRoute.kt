/*
 * Serializable description of one route: HTTP-style method, path and two flags, whose JSON keys
 * are the snake_case names auth_exempt and tenant_scoped.
 */
package com.bravitro.engine.api.status

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class ServedRoute(
    val method: String,
    val path: String,
    @SerialName("auth_exempt") val authExempt: Boolean,
    @SerialName("tenant_scoped") val tenantScoped: Boolean,
)
