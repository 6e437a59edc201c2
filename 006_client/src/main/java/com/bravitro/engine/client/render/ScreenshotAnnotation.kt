package com.bravitro.engine.client.render

import androidx.compose.ui.geometry.Rect
import java.io.File

/**
 * A callout on the screenshot in [file]: the [bounds] region with its [captions] and [guides].
 */
class ScreenshotAnnotation(
    val file: File,
    val bounds: Rect,
    val captions: List<String>,
    val guides: List<Int> = emptyList(),
)
