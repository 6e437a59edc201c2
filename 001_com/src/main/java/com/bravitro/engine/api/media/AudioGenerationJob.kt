/*
 * Represents one audio generation job as a serializable MediaGenerationJob, taking its session and
 * operation ids from the wrapped request.
 */
package com.bravitro.engine.api.media

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The serial name is the type tag written into serialized data, so changing it stops older stored
 * jobs from decoding.
 */
@Serializable
@SerialName("com.sharpshooter.api.media.AudioGenerationJob")
data class AudioGenerationJob(
    val request: AudioGenerationRequest,
    override val state: MediaGenerationState,
    override val artifacts: List<MediaArtifact> = emptyList(),
    override val costUsd: Double? = null,
    override val message: String? = null,
    @Serializable(with = MediaNoticeSerializer::class)
    override val notice: MediaNotice? = null,
    override val canRetrySave: Boolean = false,
) : MediaGenerationJob {
    /**
     * Read through from request each time and has no backing field, so it is never serialized on
     * its own.
     */
    override val sessionId: String
        get() = request.sessionId

    override val operationId: String
        get() = request.operationId
}
