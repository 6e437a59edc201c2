/*
 * Holds a status, a message and a nullable step name, serialized by kotlinx.serialization under
 * the key failed_step.
 */
package com.bravitro.engine.api.workflow

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class SpecFinishResultResponse(
    val status: String,
    val message: String,
    @SerialName("failed_step") val failedStep: String?
)
