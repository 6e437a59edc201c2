package com.bravitro.engine.client.render

import androidx.compose.runtime.Composable
import com.bravitro.engine.client.render.storeshots.QueueDispatcher
import com.bravitro.engine.client.render.storeshots.CaptureRenderer
import com.bravitro.engine.client.strings.StringResolver

// One screenshot review spec whose screen content is built per render
// from the render queue, the resolved strings and the dark flag, with an
// optional drive run against the renderer before capture.
private class ScreenReviewCase(
    val name: String,
    val drive: (CaptureRenderer) -> Unit = {},
    val content: (QueueDispatcher, StringResolver, Boolean) -> @Composable () -> Unit,
)
