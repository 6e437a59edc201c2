/*
 * Serializable response that pairs a purged flag with a session identifier string.
 */
package com.bravitro.engine.api.mirror

import kotlinx.serialization.Serializable

@Serializable
data class MirrorPurgeResponse(
    val purged: Boolean,
    val sessionId: String,
)
