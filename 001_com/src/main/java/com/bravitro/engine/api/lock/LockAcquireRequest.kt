/*
 * Serializable lock acquire request with snake_case JSON keys; every field defaults to null, so
 * any key may be omitted.
 */
package com.bravitro.engine.api.lock

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class LockAcquireRequest(
    @SerialName("session_id") val sessionId: String? = null,
    val resource: String? = null,
    @SerialName("ttl_seconds") val ttlSeconds: Int? = null,
)
