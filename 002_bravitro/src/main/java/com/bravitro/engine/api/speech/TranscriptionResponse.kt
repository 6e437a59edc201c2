package com.bravitro.engine.api.speech

import kotlinx.serialization.Serializable

/**
 * Transcription result: the recognized text, the audio duration in seconds, the model used, and
 * optionally the language and the segments as JSON.
 */
@Serializable
data class TranscriptionResponse(
    val text: String,
    val durationSec: Double,
    val model: String,
    val language: String? = null,
    val segmentsJson: String? = null,
)
