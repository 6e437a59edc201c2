/*
 * Decodable JSON result of a reflexion capture.
 */
package com.bravitro.engine.api.reflexion

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every field defaults, so absent keys decode as false, null or zero.
 */
@Serializable
data class ReflexionCaptureResponse(
    val captured: Boolean = false,
    @SerialName("reflection_id") val reflectionId: String? = null,
    @SerialName("failure_count") val failureCount: Int = 0,
    @SerialName("healing_recommended") val healingRecommended: Boolean = false,
)
