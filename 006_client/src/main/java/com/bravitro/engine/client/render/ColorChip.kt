/*
 * Holds the rendering parameters of one palette color and turns them into a short comma-separated
 * label.
 */
package com.bravitro.engine.client.render

import androidx.compose.ui.graphics.Color
import com.bravitro.engine.client.theme.Background
import com.bravitro.engine.client.theme.EngineColorScheme
import com.bravitro.engine.client.theme.ThemePalette
import com.bravitro.engine.client.theme.toHexString

/**
 * One palette color rendered as a chip: its [kind], optional [tint], light or
 * [dark] mode, [size] and [variant].
 *
 * tint == null marks a swatch without a tint of its own; [describe] then omits
 * the hex value.
 */
internal class ColorChip(
    val kind: ThemePalette,
    val tint: Color?,
    val dark: Boolean,
    val size: Background,
    val variant: EngineColorScheme,
) {
    fun describe(): String {
        // A dark chip with a tint yields the kind, a space and the hex value, then "dark" and the
        // size; without a tint the leading space is dropped as well.
        val hexPart = if (tint != null) " ${toHexString(tint.value)}" else ""
        return "$kind$hexPart, ${if (dark) "dark" else "light"}, $size"
    }
}
