package com.bravitro.engine.api.error

import kotlinx.serialization.Serializable

/**
 * Standardized API error sent to API consumers.
 */
@Serializable
data class ApiError(
    val message: String,
    val type: String = "error",
    val code: Int? = null,
)
