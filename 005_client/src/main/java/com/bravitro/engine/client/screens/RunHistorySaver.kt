/*
 * Saves a session's completed runs, together with the current-run replay, to the history store.
 * After a successful save it clears the session's pending replay point, but only if the pending
 * key still equals rebuildKey. Any other failure is logged with run and note counts and shown as a
 * notice. The notice text depends on whether a replay key was given. The scope argument is never
 * used.
 */
package com.bravitro.engine.client.screens

import com.bravitro.engine.client.screens.state.SessionRunHistoryStore
import com.bravitro.engine.client.strings.UiText
import com.bravitro.engine.client.notice.messageOf
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope

internal class RunHistorySaver(
    private val store: SessionRunHistoryStore,
    private val model: SessionDetailUiState,
    private val withRun: CurrentRunReplay,
    private val rebuildKey: String?,
    private val viewModel: ProjectSession,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        try {
            val runs = model.completedRuns
            store.persistRuns(runs, withRun)
            // Clear the pending replay point only if it still belongs to this save.
            if (rebuildKey != null && viewModel.replayPoints().pendingKey() == rebuildKey) {
                viewModel.replayPoints().clearPending(rebuildKey)
            }
        } catch (throwable: Exception) {
            // Cancellation is rethrown, so a cancelled save ends the coroutine instead of showing
            // a not-saved notice.
            if (throwable is CancellationException) throw throwable
            viewModel.logger()
                .w {
                    "run history not saved: " +
                        "runs=${model.completedRuns.size} heldNotes=${model.heldNotes.size} " +
                        "replayPointPending=${rebuildKey != null} reason=${throwable.message}"
                }
            viewModel.postNotice("history", messageOf(
                if (rebuildKey != null) UiText.RUN_HISTORY_NOT_SAVED
                else UiText.MEDIA_HISTORY_NOT_SAVED
            ))
        }
    }
}
