/*
 * Serializable payload with a single boolean success flag, encoded and decoded by
 * kotlinx.serialization.
 */
package com.bravitro.engine.api.workflow

import kotlinx.serialization.Serializable

@Serializable
data class WorkflowSuccessResponse(
    val success: Boolean
)
