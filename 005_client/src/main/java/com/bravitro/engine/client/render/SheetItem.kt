package com.bravitro.engine.client.render

import androidx.compose.ui.geometry.Rect
import java.io.File

/**
 * One captioned, bounded element, positioned on the sheet.
 *
 * [bounds] is the element's rect in this sheet's pixel space.
 *
 * [captions] is the column of labels printed beside the element, one line each.
 */
internal class SheetItem(
    val file: File,
    val bounds: Rect,
    val captions: List<String>,
    /** Guide positions in item coordinates (device px), with the origin at `(0, 0)`. */
    val guides: List<Int> = emptyList(),
)
