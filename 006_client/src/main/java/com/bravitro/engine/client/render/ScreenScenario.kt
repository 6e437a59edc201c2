package com.bravitro.engine.client.render

import androidx.compose.runtime.Composable
import com.bravitro.engine.client.render.storeshots.QueueDispatcher
import com.bravitro.engine.client.render.storeshots.CaptureRenderer
import com.bravitro.engine.client.strings.StringResolver

/**
 * One rendered screen: a [drive] acting over the mounted scene, and a [content] factory that
 * takes the capture dispatcher, the strings and the dark flag and returns the screen's composable.
 */
internal class ScreenScenario(
    val name: String,
    val drive: (CaptureRenderer) -> Unit = {},
    val content: (QueueDispatcher, StringResolver, Boolean) -> (@Composable () -> Unit),
)
