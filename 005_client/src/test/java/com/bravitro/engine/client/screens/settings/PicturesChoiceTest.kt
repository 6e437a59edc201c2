/*
 * Tests how the stored picture defaults are read back and how ImageSettings.createRequest builds
 * an image request from them. Values are stored as plain strings under the
 * settings_image_default_* keys. Accepted values shape the prompt's size, format and background. A
 * missing or unknown value falls back to a default, and png together with a transparent background
 * is offered only when forcePng is true.
 */
package com.bravitro.engine.client.screens.settings

import com.bravitro.engine.api.image.AspectRatio
import com.russhwolf.settings.PropertiesSettings
import java.util.Properties
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse

/** The stored picture defaults (settings_image_default_*) and the request built from them. */
class PicturesChoiceTest {
    /**
     * An in-memory store, so the fallback test starts with none of the keys set.
     */
    private val settings = PropertiesSettings(Properties())

    @Test
    fun storedChoicesShapeTheRequest() {
        settings.putString("settings_image_default_size", "2K")
        settings.putString("settings_image_default_shape", "wide")
        settings.putString("settings_image_default_format", "png")
        // With forcePng true, the stored default background reaches the request as "transparent".
        settings.putString("settings_image_default_background", ImageSettings.defaultBackground)

        val request = ImageSettings.createRequest("a lighthouse", settings, forcePng = true)
        assertEquals("a lighthouse", request.prompt)
        // "2K" with the "wide" shape gives 2048 by 1152, which is a 16:9 frame since 2048 * 9 / 16
        // = 1152.
        assertEquals("2048x1152", request.size)
        assertEquals("png", request.outputFormat)
        assertEquals("transparent", request.background)
        // ImageSettingsDefaults reads the same stored keys back as typed values.
        assertEquals(AspectRatio.WIDE, ImageSettingsDefaults.getDefaultShape(settings))
        assertEquals("2K", ImageSettingsDefaults.getDefaultSize(settings))
    }

    @Test
    fun missingOrDisallowedValuesFallBackToDefaults() {
        // With no keys set, the defaults are 1.5K, SQUARE and no stored background.
        assertEquals("1.5K", ImageSettings.defaultSize(settings))
        assertEquals(AspectRatio.SQUARE, ImageSettings.defaultShape(settings))
        assertFalse(ImageSettings.hasDefaultBackground(settings))

        settings.putString("settings_image_default_size", "8K")
        settings.putString("settings_image_default_shape", "hexagon")
        settings.putString("settings_image_default_format", "png")
        settings.putString("settings_image_default_background", "transparent")
        // "8K" is not an accepted size and "hexagon" is not an accepted shape, so both read as the
        // defaults.
        assertEquals("1.5K", ImageSettingsDefaults.getDefaultSize(settings))
        assertEquals(AspectRatio.SQUARE, ImageSettingsDefaults.getDefaultShape(settings))
        // Without the enhanced tier png is not offered, so the transparent background is dropped too.
        val request = ImageSettings.createRequest("x", settings, forcePng = false)
        // In this request the size is the label "1.5K", while the 2K wide case above gave pixel
        // dimensions.
        assertEquals("1.5K", request.size)
        // The stored "png" is replaced by jpeg because forcePng is false.
        assertEquals("jpeg", request.outputFormat)
        assertEquals("opaque", request.background)
    }
}
