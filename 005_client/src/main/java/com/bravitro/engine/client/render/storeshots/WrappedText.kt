package com.bravitro.engine.client.render.storeshots

import androidx.compose.ui.geometry.Rect

/**
 * One onscreen text rendering: its string, its layout bounds, whether
 * the text was cut, and the words that a wrap broke mid-word.
 *
 * [lines] is how many visual lines the layout laid out.
 *
 * [onButton] marks a rendering inside an action button.
 */
class WrappedText(
    val text: String,
    val bounds: Rect,
    val cut: Boolean,
    val brokenWords: List<String>,
    val lines: Int,
    val onButton: Boolean,
)
