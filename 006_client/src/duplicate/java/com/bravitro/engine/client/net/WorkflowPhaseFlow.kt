/*
 * Wraps a flow of replay items and filters out workflow-phase-change events whose phase is null or
 * blank, forwarding every other item downstream in the same order.
 */
package com.bravitro.engine.client.net

import com.bravitro.engine.api.sse.SessionEventType
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Drops WORKFLOW_PHASE_CHANGED events with null or blank workflowPhase.
 * All other items pass through unmodified.
 */
class WorkflowPhaseFlow(private val source: Flow<ReplayItem>) : Flow<ReplayItem> {
    override suspend fun collect(collector: FlowCollector<ReplayItem>) {
        source.collect { item ->
            if (item is ReplayItem.ReplayEvent &&
                item.event.type == SessionEventType.WORKFLOW_PHASE_CHANGED &&
                item.event.workflowPhase.isNullOrBlank()
            ) {
                // Returning from the lambda skips only this item, so collection of the source
                // continues with the next one.
                return@collect
            }
            collector.emit(item)
        }
    }
}
