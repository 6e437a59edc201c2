package com.bravitro.engine.client.screens

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshotFlow
import kotlinx.coroutines.CoroutineScope

/** Raises the paged limit by 10 each time the list rests at its top while the tracker is enabled and off. */
internal class SnapshotScrollWatcher(
    private val pageSize: Int,
    private val visibleItemTracker: VisibleItemTracker,
    private val listState: LazyListState,
    private val pagedLimit: MutableState<Int>
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // A page size of zero turns paging off entirely.
        if (pageSize == 0) return
        // snapshotFlow emits only when the condition changes. The limit therefore grows once per
        // arrival at the top, not on every frame spent resting there. An empty list never counts
        // as being at the top.
        snapshotFlow {
            visibleItemTracker.isEnabled &&
                visibleItemTracker.mode == PanelMode.OFF &&
                listState.firstVisibleItemIndex == 0 &&
                listState.layoutInfo.totalItemsCount > 0
        }.collect { atTopOfList ->
            if (atTopOfList) pagedLimit.value = pagedLimit.value + 10
        }
    }
}
