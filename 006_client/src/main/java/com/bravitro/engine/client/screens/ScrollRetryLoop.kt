/*
 * Re-scrolls a list to its bottom each frame while its height settles.
 */
package com.bravitro.engine.client.screens

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.withFrameNanos
import androidx.compose.ui.unit.Dp

// Keeps scrolling to the bottom until the height has stayed the same for six frames.
private suspend inline fun scrollRetryLoop(listState: LazyListState, listKey: MutableState<Int>, heightState: MutableState<Dp>) {
    val snapshot = listKey.value
    // A zero key value skips the loop entirely.
    if (snapshot == 0) return
    var previousHeight = heightState.value
    var stableFrames = 0
    while (stableFrames < 6) {
        // Waits one frame so layout and height can update before checking.
        withFrameNanos {}
        if (listState.canScrollForward) { ExpandableSection.scrollToBottom(listState) }
        val currentHeight = heightState.value
        // Starting at 100, heights 100 then 120 give count 1 then 0, with 120 the new baseline.
        if (currentHeight == previousHeight) stableFrames++ else { stableFrames = 0; previousHeight = currentHeight }
    }
}
