/*
 * Bundles the colours, tone and placement of a bar and builds a short one-line text label from
 * them.
 */
package com.bravitro.engine.client.render

import androidx.compose.ui.graphics.Color
import com.bravitro.engine.client.theme.AccentColor
import com.bravitro.engine.client.theme.Background
import com.bravitro.engine.client.theme.EngineColorScheme

internal class BarSpec(
    val caption: AccentColor,
    val tint: Color?,
    val dark: Boolean,
    val placement: Background,
    val mode: EngineColorScheme,
) {
    fun describe(): String {
        val tone = if (dark) "dark" else "light"
        // The tint is added only when it is non-null. For example, a dark bar with no tint reads
        // "caption, dark, placement".
        return "$caption${tint?.let { " ${it.value.toHexString()}" }.orEmpty()}, $tone, $placement"
    }
}
