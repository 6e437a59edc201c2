package com.bravitro.engine.api.speech

import kotlinx.serialization.Serializable

/**
 * A short-lived, region-scoped speech credential.
 */
@Serializable
data class SpeechTokenResponse(
    /** The short-lived speech authorization token. Treat as a secret. */
    val token: String,
    /** The region this token is valid for. Needed alongside the token. */
    val region: String,
    /** Absolute expiry, as epoch milliseconds. */
    val expiresAtEpochMs: Long,
    /** Validity window in milliseconds. Redundant with [expiresAtEpochMs]. */
    val expiresInMs: Long,
    /** Optional token identifier. Empty string when none. */
    val tokenId: String = "",
)
