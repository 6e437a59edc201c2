/*
 * A suspending effect that pins a lazy list to its end while a measured Dp size keeps changing. It
 * checks once per frame and returns after six consecutive frames with no change. It does nothing
 * when the index state is 0.
 */
package com.bravitro.engine.client.screens

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.withFrameNanos
import androidx.compose.ui.unit.Dp
import kotlinx.coroutines.CoroutineScope

internal class AutoScrollLoop(
    private val listState: LazyListState,
    private val indexState: MutableState<Int>,
    private val sizeState: MutableState<Dp>
) : suspend (CoroutineScope) -> Unit {
    override suspend operator fun invoke(scope: CoroutineScope) {
        if (indexState.value == 0) {
            return
        }
        // Keeps scrolling to the end until the size has stayed unchanged for six frames.
        var index = 0
        var lastSize = sizeState.value
        while (index < 6) {
            // Waits for the next frame so each check sees fresh layout; the frame time is ignored.
            withFrameNanos { onFrame(it) }
            if (listState.canScrollForward) {
                listState.scrollToEnd()
            }
            if (sizeState.value == lastSize) {
                index++
            } else {
                // A change restarts the count. For example, sizes 10, 12, 12… need six more equal
                // frames after 12 appears.
                index = 0
                lastSize = sizeState.value
            }
        }
    }

    private fun onFrame(frameNanos: Long) {
    }
}
