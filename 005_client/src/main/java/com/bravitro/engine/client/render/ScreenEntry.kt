package com.bravitro.engine.client.render

import androidx.compose.runtime.Composable
import com.bravitro.engine.client.strings.StringResolver
import kotlinx.coroutines.CoroutineScope

// One named frame: optional anchor and click targets, and a factory that builds its composable content.
/** A screen to capture and the factory that builds its content (a rendered content function + the stem it is written under). */
internal class ScreenEntry(
    val name: String,
    /** Optional tag to scroll-into-view before the final frame, so a card lower
     *  in the screen is in frame. */
    val anchor: String? = null,
    /** Optional tag to click (to open a non-default tab) before scrolling. */
    val click: String? = null,
    val whole: Boolean = true,
    val content: (StringResolver, CoroutineScope) -> @Composable () -> Unit,
)
