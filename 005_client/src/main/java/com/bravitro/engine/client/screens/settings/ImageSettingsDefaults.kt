package com.bravitro.engine.client.screens.settings

import com.bravitro.engine.api.image.AspectRatio
import com.bravitro.engine.api.image.ImageGenerationRequest
import com.bravitro.engine.api.image.ImageSizing
import com.russhwolf.settings.Settings

/**
 * Every getter falls back to a default when the stored value is absent or not allowed, so stale or
 * edited settings never reach a request.
 */
object ImageSettingsDefaults {
    /** The last of the known backgrounds; used only when persisted and permitted. */
    val defaultBackground: String = ImageSizing.BACKGROUND_MODES.last()

    /**
     * Returns the persisted default size, or "1.5K".
     * The saved value is validated against [ImageSizing.sizeTiers];
     * an invalid or absent value falls back to the default.
     */
    fun getDefaultSize(settings: Settings): String {
        val saved = settings.getStringOrNull("settings_image_default_size")
        // An absent saved size and an unsupported saved size both give "1.5K".
        return if (saved != null && ImageSizing.sizeTiers().contains(saved)) {
            saved
        } else {
            "1.5K"
        }
    }

    /**
     * Returns the persisted default shape, parsed from its stored string value.
     */
    fun getDefaultShape(settings: Settings): AspectRatio =
        AspectRatio.fromId(
            settings.getStringOrNull("settings_image_default_shape"),
        )

    /**
     * Returns the persisted default format if the tier supports it, otherwise the first of
     * [ImageSizing.SUPPORTED_FORMATS].
     */
    fun getDefaultFormat(settings: Settings, isProTier: Boolean): String {
        val saved = settings.getStringOrNull("settings_image_default_format")
        // A format saved while on the pro tier falls back to the first known format once the tier
        // no longer supports it.
        return if (saved != null && ImageSizing.formatsFor(isProTier).contains(saved)) {
            saved
        } else {
            ImageSizing.SUPPORTED_FORMATS.first()
        }
    }

    /**
     * Whether the persisted default background is exactly [defaultBackground].
     */
    fun isDefaultBackground(settings: Settings): Boolean =
        settings.getStringOrNull("settings_image_default_background") == defaultBackground

    /**
     * Resolves the background to use for a request: [defaultBackground] only when it is the
     * persisted choice and the tier and format permit it, otherwise the first known background.
     */
    fun resolveBackground(settings: Settings, isProTier: Boolean, format: String): String =
        if (isDefaultBackground(settings) && ImageSizing.isTransparentPng(isProTier, format)) {
            defaultBackground
        } else {
            ImageSizing.BACKGROUND_MODES.first()
        }

    /**
     * Builds the [ImageGenerationRequest] for [prompt] from the persisted defaults: the size
     * resolved from the default size and shape, the default format, and a tier-aware background.
     */
    fun buildRequest(prompt: String, settings: Settings, isProTier: Boolean): ImageGenerationRequest {
        // The format is resolved once and passed on, so the background check uses the same format
        // that goes into the request.
        val format = getDefaultFormat(settings, isProTier)
        // Size depends on both the saved shape and the tier, so the saved size string is passed to
        // resolveSize rather than used directly.
        return ImageSizing.defaultRequest(prompt).copy(size = ImageSizing.fitToAspect(getDefaultSize(settings), getDefaultShape(settings), isProTier), outputFormat = format, background = resolveBackground(settings, isProTier, format))
    }
}
