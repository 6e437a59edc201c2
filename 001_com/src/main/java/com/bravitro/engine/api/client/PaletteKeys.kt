package com.bravitro.engine.api.client

/**
 * Config store keys and values for the palette settings.
 */
object PaletteKeys {
    /**
     * Each key here also has a chroma setting; for example, chromaKey(primary) gives
     * "palette.primary.chroma".
     */
    const val primary = "palette.primary"
    const val secondary = "palette.secondary"
    const val tertiary = "palette.tertiary"
    const val neutral = "palette.neutral"
    const val neutralVariant = "palette.neutralVariant"
    const val darkSurfaceLowest = "palette.dark.surfaceLowest"
    const val darkSurface = "palette.dark.surface"
    const val darkSurfaceContainer = "palette.dark.surfaceContainer"

    /** Default palette keys per mode and the key for the default mode. */
    const val defaultDark = "palette.default.dark"
    const val defaultLight = "palette.default.light"
    const val defaultMode = "palette.default.mode"
    /**
     * Values for the defaultMode setting, not config keys themselves.
     */
    const val modeDark = "dark"
    const val modeLight = "light"

    /** Key of the chroma setting that belongs to the given palette key. */
    fun chromaKey(key: String): String = "$key.chroma"
}
