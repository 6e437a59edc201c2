package com.bravitro.engine.client.screens

import com.bravitro.engine.api.image.ImageGenerationJob
import com.bravitro.engine.api.image.ImageGenerationRequest
import com.bravitro.engine.api.image.ImageQuality
import com.bravitro.engine.api.media.MediaGenerationState

/**
 * What ImageGenerationController shows: the request being edited, the server's job for it, the
 * entry of a request the server did not admit, and the flags of the round in flight.
 */
data class ImageGenerationState(
    val request: ImageGenerationRequest = ImageGenerationRequest(sessionId = "", operationId = "", prompt = ""),
    val job: ImageGenerationJob? = null,
    val lastJob: ImageGenerationJob? = null,
    // The request being sent while busy.
    val pending: ImageGenerationRequest? = null,
    val rejectedJob: MediaJobEntry? = null,
    val quiz: QuizOverlayState? = null,
    val references: List<String> = emptyList(),
    // An image.interpret round is running.
    val working: Boolean = false,
    // A request is being sent or a finished job's pictures are being fetched.
    val busy: Boolean = false,
    val blocked: Boolean = false,
    val isSaving: Boolean = false,
    val errorMessage: String? = null,
    val warningMessage: String? = null,
    val supportedQualities: List<ImageQuality> = listOf(ImageQuality.EXTREME),
    val enhancedAvailable: Boolean = false,
    val enhanceEnabled: Boolean = false,
    val canOpenImages: Boolean = false,
    val canManageCredits: Boolean = false,
    val showManageCredits: Boolean = false,
    val showPrivatePasswordWarning: Boolean = false,
    val acceptsChanges: Boolean = false,
    val focusedOperationId: String? = null,
    val focusRequestSeq: Long = 0L,
    val statusLabel: String? = null,
    // Artifact path -> the local file its pictures were fetched to.
    val resolvedArtifacts: Map<String, String> = emptyMap(),
    val previewImage: ByteArray? = null,
    val previewSource: String? = null,
    val previewBytes: ByteArray? = null,
    val previewMime: String? = null,
    val showControls: Boolean = false,
) {
    /** The entry of a request the server did not admit. */
    fun entry(): MediaJobEntry? = rejectedJob

    fun job(): ImageGenerationJob? = job

    fun previousJob(): ImageGenerationJob? = lastJob

    fun isBusy(): Boolean = busy

    fun isFailed(): Boolean = job?.state == MediaGenerationState.FAILED

    fun errorText(): String? = errorMessage
}
