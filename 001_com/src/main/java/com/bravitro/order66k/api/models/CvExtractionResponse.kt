/*
 * Holds a serializable CV extraction result: the extracted profile, confidence, warnings, model
 * used and timestamp.
 */
package com.bravitro.order66k.api.models

import kotlinx.serialization.Serializable

@Serializable
data class CvExtractionResponse(
    val profile: ExtractedProfile,
    val confidence: Float,
    val warnings: List<String> = emptyList(),
    val modelUsed: String,
    val timestamp: String
) {
    companion object CvExtractionResponseCompanion
}
