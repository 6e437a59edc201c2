/*
 * Serializable status result whose fields all have defaults, so absent JSON keys still decode.
 */
package com.bravitro.engine.api.workflow

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class WorkflowStatusResponse(
    val phase: String? = null,
    @SerialName("is_suspended")
    val isSuspended: Boolean = false,
    @SerialName("timeout_exceeded")
    val timeoutExceeded: Boolean = false
)
