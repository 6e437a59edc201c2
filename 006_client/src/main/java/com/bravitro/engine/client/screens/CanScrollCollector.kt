/*
 * Collects (canScroll, totalCount) pairs and scrolls the list to its bottom when more content lies
 * ahead.
 */
package com.bravitro.engine.client.screens

import androidx.compose.foundation.lazy.LazyListState
import kotlinx.coroutines.flow.FlowCollector

internal class CanScrollCollector(private val listState: LazyListState) : FlowCollector<Pair<Boolean, Int>> {
    override suspend fun emit(value: Pair<Boolean, Int>) {
        val (canScroll, totalCount) = value
        // An empty list is skipped.
        if (totalCount > 0 && canScroll) ExpandableSection.scrollToBottom(listState)
    }
}
