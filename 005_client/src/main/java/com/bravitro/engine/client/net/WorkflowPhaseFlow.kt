/*
 * Wraps an upstream flow and filters it item by item in an inner collector, forwarding kept items
 * downstream in their original order.
 */
package com.bravitro.engine.client.net

import com.bravitro.engine.api.sse.SessionEventType
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Passes upstream items through, except workflow-phase-changed events that carry a non-blank phase.
 */
internal class WorkflowPhaseFlow(
    private val upstream: Flow<StreamItem>,
) : Flow<StreamItem> {

    override suspend fun collect(collector: FlowCollector<StreamItem>) {
        upstream.collect(
            object : FlowCollector<StreamItem> {
                override suspend fun emit(value: StreamItem) {
                    // A phase-changed event with a null or blank phase fails this check and is
                    // still forwarded, as are all non-event items.
                    if (value is StreamItem.Event &&
                        value.event.type == SessionEventType.WORKFLOW_PHASE_CHANGED &&
                        !value.event.workflowPhase.isNullOrBlank()
                    ) {
                        // Skipping emit drops only this item; upstream collection continues with
                        // the next one.
                        return
                    }
                    collector.emit(value)
                }
            },
        )
    }
}
