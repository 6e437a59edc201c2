/*
 * Follows the list's scroll state and scrolls to the bottom whenever it can move forward and has
 * items.
 */
package com.bravitro.engine.client.screens

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.snapshotFlow

private suspend inline fun autoScrollEffect(enabled: Boolean, listState: LazyListState) {
    if (!enabled) return
    snapshotFlow { listState.canScrollForward to listState.layoutInfo.totalItemsCount }
        .collect(CanScrollCollector(listState))
}
