/*
 * Flow collector that turns each session state into a Boolean activity flag.
 */
package com.bravitro.engine.client.nav

import com.bravitro.engine.client.screens.SessionDetailUiState as SessionState
import com.bravitro.engine.client.screens.SyncState
import com.bravitro.engine.client.screens.resolveOutcome
import kotlinx.coroutines.flow.FlowCollector

/**
 * Emits exactly one Boolean downstream per incoming state, so duplicates pass through unchanged.
 */
class DraftStateCollector(private val collector: FlowCollector<Boolean>) :
        FlowCollector<SessionState> {
    override suspend fun emit(value: SessionState) {
        // True while the outcome is queued, running or waiting.
        val active =
                when (value.resolveOutcome()) {
                    is SyncState.Queued,
                    is SyncState.Running,
                    is SyncState.Waiting -> true
                    else -> false
                }
        // Any other outcome, including completed or failed ones, emits false.
        collector.emit(active)
    }
}
