/*
 * Serializable lock acquire result; acquired and ttl_seconds have no defaults and must be present,
 * while owner and holder may be null.
 */
package com.bravitro.engine.api.lock

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class LockAcquireResponse(
    val acquired: Boolean,
    val owner: String?,
    val holder: String?,
    @SerialName("ttl_seconds") val ttlSeconds: Int,
)
