/*
 * Applies the replay-drained filter lazily: nothing runs until collect is called, and each call
 * starts a fresh collection of source.
 */
package com.bravitro.engine.client.nav

import com.bravitro.engine.client.screens.SessionDetails
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/** Filters [source] down to the emits whose replay has drained (`isReplayDrained == true`). */
class FilteredEntryFlow(private val source: Flow<SessionDetails>) : Flow<SessionDetails> {
    override suspend fun collect(collector: FlowCollector<SessionDetails>) {
        // Each downstream collector gets its own FilteredEntryCollector, so separate collections
        // share no filter state.
        source.collect(FilteredEntryCollector(collector))
    }
}
