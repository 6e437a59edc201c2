package com.bravitro.engine.api.error

import kotlinx.serialization.Serializable

/**
 * JSON error body.
 */
@Serializable
data class ErrorResponse(
    /** Human-readable error title / category. */
    val error: String,
    /** Machine-readable error code. */
    val code: String,
    /** Request correlation ID. */
    val requestId: String,
    /** Optional detailed message. */
    val message: String? = null
)
