package com.bravitro.engine.client.screens.requests

import com.bravitro.engine.api.image.ImageGenerationRequest
import com.bravitro.engine.client.screens.settings.ImageSettingsDefaults
import com.russhwolf.settings.Settings

/** The blank request a session's picture screen starts from: the stored picture defaults. */
object ImageRequestFactory {
    /** [enhanced] picks the enhanced tier's format, size and background choices. */
    fun create(sessionId: String, settings: Settings, enhanced: Boolean): ImageGenerationRequest =
        ImageSettingsDefaults.buildRequest("", settings, enhanced).copy(sessionId = sessionId)
}
