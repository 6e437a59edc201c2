package com.bravitro.engine.client.screens.settings

import com.bravitro.engine.api.image.AspectRatio
import com.bravitro.engine.api.image.ImageGenerationRequest
import com.bravitro.engine.api.image.ImageSizing
import com.bravitro.engine.api.image.PictureSizing
import com.russhwolf.settings.Settings

/**
 * Reads the stored image-generation defaults, falling back to built-in values when a stored value
 * is missing or not allowed.
 */
object ImageSettings {
    /** The background value that is stored when the default-background option is on. */
    val defaultBackground: String = PictureSizing.backgrounds.last()

    /**
     * A stored size not in PictureSizing.sizePresets, or none stored, falls back to "1.5K".
     */
    fun defaultSize(settings: Settings): String =
        settings.getStringOrNull("settings_image_default_size")?.takeIf { it in PictureSizing.sizePresets }
            ?: "1.5K"

    fun defaultShape(settings: Settings): AspectRatio =
        AspectRatio.fromId(settings.getStringOrNull("settings_image_default_shape"))

    /**
     * Allowed formats depend on forcePng, so a stored format may be rejected and replaced by the
     * first default format.
     */
    fun defaultFormat(settings: Settings, forcePng: Boolean): String =
        settings.getStringOrNull("settings_image_default_format")?.takeIf { it in PictureSizing.formatsFor(forcePng) }
            ?: PictureSizing.jpegFormats.first()

    /**
     * The option is stored as the background value itself; any other stored string counts as off.
     */
    fun hasDefaultBackground(settings: Settings): Boolean =
        settings.getStringOrNull("settings_image_default_background") == defaultBackground

    /**
     * Resolves the background to send: [defaultBackground] when the option is on and
     * [PictureSizing.supportsTransparency] accepts the format; otherwise the first background.
     */
    fun resolveBackground(settings: Settings, forcePng: Boolean, format: String): String =
        if (hasDefaultBackground(settings) && PictureSizing.supportsTransparency(forcePng, format)) {
            defaultBackground
        } else {
            PictureSizing.backgrounds.first()
        }

    /** Builds a generation request for [prompt] with the stored size, shape, format and background. */
    fun createRequest(prompt: String, settings: Settings, forcePng: Boolean): ImageGenerationRequest {
        // Format is resolved first because the background choice depends on it.
        val format = defaultFormat(settings, forcePng)
        // The background is the first one whenever the option is off or the format does not allow
        // the default.
        val background = resolveBackground(settings, forcePng, format)
        return ImageSizing.defaultRequest(prompt).copy(
            size = PictureSizing.fitToAspectRatio(
                size = defaultSize(settings),
                ratio = defaultShape(settings),
                enhanced = forcePng,
            ),
            outputFormat = format,
            background = background,
        )
    }
}
