/*
 * Immutable state for generating one image: the request, the submitted and watched jobs, a pending
 * request, the supported qualities, busy, syncing and interpreting flags, local paths, preview
 * bytes or path, an optional quiz overlay and a failed entry.
 */
package com.bravitro.engine.client.screens

import com.bravitro.engine.api.image.ImageGenerationJob
import com.bravitro.engine.api.image.ImageGenerationRequest
import com.bravitro.engine.api.image.ImageQuality

/**
 * Only request is required; every other field defaults to null, empty, false or zero, and since
 * all fields are val a change means a copy().
 */
data class ImageJobState(
    val request: ImageGenerationRequest,
    val job: ImageGenerationJob? = null,
    val watchedJob: ImageGenerationJob? = null,
    val pendingRequest: ImageGenerationRequest? = null,
    val supportedQualities: List<ImageQuality> = emptyList(),
    val enhancedAvailable: Boolean = false,
    val drawnStandard: Set<String> = emptySet(),
    val busy: Boolean = false,
    val jobNote: String? = null,
    val localPaths: Map<String, String> = emptyMap(),
    val preview: ByteArray? = null,
    val previewPath: String? = null,
    val syncing: Boolean = false,
    val interpreting: Boolean = false,
    val quiz: QuizOverlayState? = null,
    val failed: MediaJobEntry? = null,
    val revealedOperation: String? = null,
    val revealVersion: Long = 0,
)
