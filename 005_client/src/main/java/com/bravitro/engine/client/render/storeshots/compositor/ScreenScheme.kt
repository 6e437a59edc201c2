package com.bravitro.engine.client.render.storeshots.compositor

import java.io.File

/** The colour roles a raw screen was drawn with (its sidecar `scheme`), as ARGB ints. */
internal class ScreenScheme(private val roles: Map<String, Int>) {
    fun roleColorOrNull(role: String): Int? = roles[role]

    fun roleColor(role: String): Int = requireNotNull(roles[role]) { "the raw screens' scheme has no '$role'" }

    companion object {
        /**
         * The scheme of the first raw screen of [locales] (storyboard frame order) drawn [dark] or light, told by the
         * luminance of its `surface`.
         */
        fun create(raw: File, storyboard: Storyboard, locales: List<String>, dark: Boolean): ScreenScheme {
            val sidecars = locales.flatMap { locale ->
                storyboard.devices.keys.flatMap { device ->
                    storyboard.frames.map { File(raw, "$locale/$device/${it.id}.json") }
                }
            }
            val scheme = sidecars.asSequence().filter(File::isFile)
                .map { json.decodeFromString(RawScreenMeta.serializer(), it.readText()).scheme }
                .firstOrNull { scheme ->
                    scheme["surface"]?.let { (relativeLuminance(parseHexColor(it)) < 0.5f) == dark } == true
                } ?: error("no raw screen drawn ${if (dark) "dark" else "light"} with a scheme for the look")
            // Only the colour entries: the sidecar also carries contrast ratios.
            return ScreenScheme(scheme.filterValues { it.startsWith("#") }.mapValues { parseHexColor(it.value) })
        }
    }
}
