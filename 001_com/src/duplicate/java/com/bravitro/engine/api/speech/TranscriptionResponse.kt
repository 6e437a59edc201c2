package com.bravitro.engine.api.speech

import kotlinx.serialization.Serializable

/**
 * Deserializing a payload without language or segmentsJson leaves them null through the defaults;
 * the other three fields must be present.
 */
@Serializable
data class TranscriptionResponse(
    val text: String,
    val durationSec: Double,
    val model: String,
    /** Optional; null when absent. */
    val language: String? = null,
    /** Segment data as a raw JSON string; null when absent. */
    val segmentsJson: String? = null,
)
