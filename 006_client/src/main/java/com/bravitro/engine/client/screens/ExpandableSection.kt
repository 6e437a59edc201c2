package com.bravitro.engine.client.screens

import androidx.compose.foundation.lazy.LazyListState

/** The scroll the auto-scrolling lists share: to their last item. */
internal object ExpandableSection {
    suspend fun scrollToBottom(listState: LazyListState) {
        val last = listState.layoutInfo.totalItemsCount - 1
        if (last >= 0) listState.scrollToItem(last)
    }
}
