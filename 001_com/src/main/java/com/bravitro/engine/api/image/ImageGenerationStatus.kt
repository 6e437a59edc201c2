/*
 * Serializable snapshot of image generation: optional job, supported qualities and enhanced
 * availability.
 */
package com.bravitro.engine.api.image

import kotlinx.serialization.Serializable

/**
 * Fields missing from input decode to defaults: no job, only EXTREME quality, enhanced off.
 */
@Serializable
data class ImageGenerationStatus(
    val job: ImageGenerationJob? = null,
    val supportedQualities: List<ImageQuality> = listOf(ImageQuality.EXTREME),
    val enhancedAvailable: Boolean = false,
)
