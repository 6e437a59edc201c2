/*
 * Serializable result of a lock release: a released flag plus a nullable error message.
 */
package com.bravitro.engine.api.lock

import kotlinx.serialization.Serializable

@Serializable
public data class LockReleaseResponse(
    val released: Boolean,
    val error: String?,
)
