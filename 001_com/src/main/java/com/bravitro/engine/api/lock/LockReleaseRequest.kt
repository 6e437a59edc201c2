package com.bravitro.engine.api.lock

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Request to release locks.
 * @property sessionId Session whose locks are released.
 * @property resource Resource whose lock is released.
 */
@Serializable
data class LockReleaseRequest(
    @SerialName("session_id") val sessionId: String? = null,
    val resource: String? = null,
)
