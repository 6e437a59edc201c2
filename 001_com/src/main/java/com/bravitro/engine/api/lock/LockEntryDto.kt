package com.bravitro.engine.api.lock

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * A single entry from the engine's lock table.
 * @property resource The resource ID the lock applies to.
 * @property owner The holder of the lock.
 * @property timestamp Time at which the lock was taken.
 * @property ttlSeconds Lifetime of the lock in seconds.
 * @property operation Label identifying the in-flight operation.
 */
@Serializable
data class LockEntryDto(
    val resource: String,
    val owner: String,
    val timestamp: Long,
    @SerialName("ttl_seconds") val ttlSeconds: Int,
    val operation: String,
)
