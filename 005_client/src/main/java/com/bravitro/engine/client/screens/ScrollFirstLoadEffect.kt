/*
 * Scrolls a lazy list to its end once, when items first appear, then sets the shared tracker's
 * isEnabled so later runs skip it. It acts only when the tracker is disabled and both active and
 * pending are true.
 */
package com.bravitro.engine.client.screens

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.snapshotFlow
import androidx.compose.runtime.withFrameNanos
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.first

internal class ScrollFirstLoadEffect(
    private val tracker: VisibleItemTracker,
    private val active: Boolean,
    private val pending: Boolean,
    private val listState: LazyListState
) : suspend (CoroutineScope) -> Unit {
    override suspend operator fun invoke(scope: CoroutineScope) {
        if (!tracker.isEnabled && active && pending) {
            // Suspends until layout reports at least one item, so an empty list keeps waiting.
            snapshotFlow { itemCount(listState) }.first { it > 0 }
            withFrameNanos { onFrame(it) }
            // The flag is checked again after suspending, so the jump is skipped if the tracker
            // was enabled meanwhile.
            if (!tracker.isEnabled) {
                listState.scrollToEnd()
                tracker.isEnabled = true
            }
        }
    }

    private fun itemCount(state: LazyListState): Int {
        return state.layoutInfo.totalItemsCount
    }

    private fun onFrame(frameNanos: Long) {
    }
}
