/*
 * Serializable speech token and region, with expiry as an epoch-millisecond instant and as
 * milliseconds remaining.
 */
package com.bravitro.engine.api.speech

import kotlinx.serialization.Serializable

@Serializable
data class SpeechTokenResponse(
    val token: String,
    val region: String,
    val expiresAtEpochMs: Long,
    val expiresInMs: Long,
)
