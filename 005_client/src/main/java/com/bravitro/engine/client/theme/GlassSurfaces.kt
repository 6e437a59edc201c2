package com.bravitro.engine.client.theme

import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.luminance

/**
 * The host of a glass popover's content (GlassDropdownMenu): the popup is composed apart from the page, so
 * it gets the page's [overContent] (glassEnabledLocal, read outside the popup) handed in again.
 */
@Composable
fun PopoverGlassHost(overContent: Boolean, content: @Composable () -> Unit) {
    CompositionLocalProvider(glassEnabledLocal provides overContent, content = content)
}

/** The WCAG contrast ratio of [foreground] on [background]: 1 for equal colours up to 21 for black on white. */
fun contrastRatio(foreground: Color, background: Color): Float {
    val (lighter, darker) = listOf(foreground.luminance(), background.luminance()).sortedDescending()
    return (lighter + 0.05f) / (darker + 0.05f)
}
