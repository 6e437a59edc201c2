/*
 * Reads session state, writes the shared paged limit and tracker, then moves the list; the
 * one-frame wait sits between the limit change and the scroll so the newly paged item is laid out.
 */
package com.bravitro.engine.client.screens

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.withFrameNanos
import kotlinx.coroutines.CoroutineScope

/**
 * Scrolls to the run holding the revealed media, first widening the paged limit
 * so that run is shown, then finishes the reveal.
 */
internal class PendingJobSyncTask(
    private val visibleItemTracker: VisibleItemTracker,
    private val voiceHeaderHeightPx: Int,
    private val listState: LazyListState,
    private val controller: WorkflowController,
    private val sessionState: State<SessionDetailUiState>,
    private val pagedLimit: MutableState<Int>
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // Without a revealed id nothing happens, and finishReveal is not called either.
        val operationId = sessionState.value.revealedMediaOperationId ?: return
        visibleItemTracker.reset()
        val runIndex = sessionState.value.completedRuns
            .indexOfFirst { run -> run.media.any { it.operationId == operationId } }
        // A miss (-1) leaves the limit unchanged, but the scroll and finish still run.
        if (runIndex >= 0) {
            // With 5 runs and the media in index 1, the limit becomes 4.
            pagedLimit.value = sessionState.value.completedRuns.size - runIndex
        }
        withFrameNanos {}
        listState.scrollToItemByKey(mediaKey(operationId))
        controller.finishReveal()
    }
}
