/*
 * Wraps a SessionDetails flow as a cold Flow<Boolean> that delegates the per-value mapping to
 * StateKindCollector and collects source again on each collect call.
 */
package com.bravitro.engine.client.nav

import com.bravitro.engine.client.screens.SessionDetails
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/** Maps each [SessionDetails] emit of [source] to whether its outcome is pending, sending or failed. */
class StateKindFlow(private val source: Flow<SessionDetails>) : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        source.collect(StateKindCollector(collector))
    }
}
