package com.bravitro.engine.client.screens

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.State
import androidx.compose.runtime.withFrameNanos
import kotlinx.coroutines.CoroutineScope

/** When an offer key is present, waits one frame and scrolls to the offer item of the latest run count. */
internal class ScrollCounterUpdate(
    private val offerKey: String?,
    private val listState: LazyListState,
    private val sessionState: State<SessionDetailUiState>
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        if (offerKey == null) return
        // This waits a frame so the newest run's offer item exists before scrolling to its key.
        withFrameNanos {}
        // The key is built from the run count, not an index, so it points past the last completed
        // run.
        listState.scrollToItemByKey(runOfferKey(sessionState.value.completedRuns.size))
    }
}
