/*
 * Collector side of FilteredEntryFlow: wraps a downstream collector and decides which session
 * details reach it.
 */
package com.bravitro.engine.client.nav

import com.bravitro.engine.client.screens.SessionDetails
import kotlinx.coroutines.flow.FlowCollector

/** Forwards to [collector] only the details whose replay has drained. */
class FilteredEntryCollector(private val collector: FlowCollector<SessionDetails>) : FlowCollector<SessionDetails> {
    override suspend fun emit(details: SessionDetails) {
        // Details with isReplayDrained false are discarded silently, so downstream never sees them
        // and gets no sign that they arrived.
        if (details.isReplayDrained) collector.emit(details)
    }
}
