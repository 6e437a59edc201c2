package com.bravitro.engine.client.render

import androidx.compose.runtime.Composable

/**
 * One screen rendered at a named viewport: [label] names it, [target] is the viewport it is
 * rendered at and [content] is the screen's composition.
 */
internal class ScreenSlot(
    val label: String,
    val target: ViewportSpec,
    val content: @Composable () -> Unit,
)
