/*
 * Snapshot of one image generation run for serialization: the originating request plus the shared
 * media-job state.
 */
package com.bravitro.engine.api.image

import com.bravitro.engine.api.media.MediaArtifact
import com.bravitro.engine.api.media.MediaGenerationJob
import com.bravitro.engine.api.media.MediaGenerationState
import com.bravitro.engine.api.media.MediaNotice
import com.bravitro.engine.api.media.MediaNoticeSerializer
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The stored type name is this fixed string, not the class path, so changing it breaks reading
 * jobs serialized earlier.
 */
@Serializable
@SerialName("com.sharpshooter.api.image.ImageGenerationJob")
public data class ImageGenerationJob(
    val request: ImageGenerationRequest,
    override val state: MediaGenerationState,
    override val artifacts: List<MediaArtifact> = emptyList(),
    override val costUsd: Double? = null,
    override val message: String? = null,
    @Serializable(with = MediaNoticeSerializer::class)
    override val notice: MediaNotice? = null,
    override val canRetrySave: Boolean = false,
) : MediaGenerationJob {
    /**
     * Both ids are read from the request rather than stored or serialized, so they always match
     * it.
     */
    override val sessionId: String get() = request.sessionId
    override val operationId: String get() = request.operationId
}
