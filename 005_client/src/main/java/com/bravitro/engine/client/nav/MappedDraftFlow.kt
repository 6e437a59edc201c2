/*
 * Cold flow that only passes on session states whose replay has drained.
 */
package com.bravitro.engine.client.nav

import com.bravitro.engine.client.screens.SessionDetailUiState as SessionState
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class MappedDraftFlow(
    private val source: Flow<SessionState>,
) : Flow<SessionState> {
    override suspend fun collect(collector: FlowCollector<SessionState>) {
        // Each collection wraps its collector in a new filter.
        source.collect(DraftFilterCollector(collector))
    }
}
