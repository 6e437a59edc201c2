package com.bravitro.engine.api.executor

import kotlinx.serialization.Serializable

/**
 * Verify result.
 */
@Serializable
data class ExecutorVerifyResultResponse(
    val status: String,
    val resolved: Boolean,
)
