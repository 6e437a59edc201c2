/*
 * Serializable holder for one status string, read and written under the JSON key status.
 */
package com.bravitro.engine.api.workflow

import kotlinx.serialization.Serializable

@Serializable
data class WorkflowStatusOnlyResponse(
    val status: String
)
