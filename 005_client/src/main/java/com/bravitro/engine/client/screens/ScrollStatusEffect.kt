/*
 * While active is true, watches a lazy list and jumps to its end whenever the list can still
 * scroll forward and holds at least one item.
 */
package com.bravitro.engine.client.screens

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.snapshotFlow
import kotlinx.coroutines.CoroutineScope

internal class ScrollStatusEffect(
    private val active: Boolean,
    private val listState: LazyListState
) : suspend (CoroutineScope) -> Unit {
    override suspend operator fun invoke(scope: CoroutineScope) {
        if (active) {
            // The collection only ends when the coroutine is cancelled. A new pair arrives only
            // when canScrollForward or the item count changes.
            snapshotFlow { scrollStatus(listState) }.collect { pair ->
                val booleanValue = pair.first
                if (pair.second > 0 && booleanValue) {
                    listState.scrollToEnd()
                }
            }
        }
    }

    private fun scrollStatus(state: LazyListState): Pair<Boolean, Int> {
        return state.canScrollForward to state.layoutInfo.totalItemsCount
    }
}
