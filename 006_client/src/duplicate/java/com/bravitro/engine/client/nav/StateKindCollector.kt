/*
 * Collector side of StateKindFlow: reduces each SessionDetails to one Boolean for its downstream
 * collector.
 */
package com.bravitro.engine.client.nav

import com.bravitro.engine.client.screens.SessionDetails
import com.bravitro.engine.client.screens.SessionOutcome
import com.bravitro.engine.client.screens.resolveOutcome
import kotlinx.coroutines.flow.FlowCollector

/** Forwards to [collector], for every emit, whether the resolved outcome is pending, sending or failed. */
class StateKindCollector(private val collector: FlowCollector<Boolean>) : FlowCollector<SessionDetails> {
    override suspend fun emit(value: SessionDetails) {
        // Every value emits exactly one Boolean and nothing is dropped here, so repeated true or
        // false values reach downstream and must be deduplicated later.
        val outcome = value.resolveOutcome()
        // Any other outcome yields false; for example, a Pending outcome emits true.
        collector.emit(
            outcome is SessionOutcome.Pending || outcome is SessionOutcome.Sending || outcome is SessionOutcome.Failed
        )
    }
}
