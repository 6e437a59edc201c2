/*
 * Serializable request body that carries an audio transcript for analysis; only audioTranscript is
 * required, and every other field defaults to null or false.
 */
package com.bravitro.order66k.api.models

import kotlinx.serialization.Serializable

/**
 * kotlinx.serialization generates the serializer, which by default leaves out fields still at
 * their default value unless the Json configuration sets encodeDefaults.
 */
@Serializable
data class  AudioTranscriptAnalysisRequest(
    val audioTranscript: String,
    val context: String?=null,
    val interviewSettings: InterviewSettingsNetwork?=null,
    val streaming: Boolean = false,
    val conversation: Boolean = false,
    val screenText: String? = null,
    val previousPoint: String? = null,
    val latestLines: Int? = null,
    val requested: Boolean = false,
    val full: Boolean = false,
    val thread: ConversationThread? = null,
) {
    /**
     * The empty companion lets extension functions be declared on
     * AudioTranscriptAnalysisRequest.Companion.
     */
    companion object
}
