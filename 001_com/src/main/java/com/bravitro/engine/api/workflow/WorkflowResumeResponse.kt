/*
 * Response body whose status defaults to "resumed" and whose phase defaults to null when absent.
 */
package com.bravitro.engine.api.workflow

import kotlinx.serialization.Serializable

@Serializable
data class WorkflowResumeResponse(
    val status: String = "resumed",
    val phase: String? = null,
)
