/*
 * Flow collector that drops session states before the replay drains.
 */
package com.bravitro.engine.client.nav

import com.bravitro.engine.client.screens.SessionDetailUiState as SessionState
import kotlinx.coroutines.flow.FlowCollector

/** Forwards only states whose replay is drained. */
class DraftFilterCollector(
    private val collector: FlowCollector<SessionState>,
) : FlowCollector<SessionState> {
    override suspend fun emit(value: SessionState) {
        // States arriving earlier are discarded, not buffered.
        if (value.replayDrained) collector.emit(value)
    }
}
