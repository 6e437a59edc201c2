/*
 * Fetches the workflow status of one session and pairs it with that session's id, returning null
 * when the service gives no status.
 */
package com.bravitro.engine.client.screens

import com.bravitro.engine.api.session.SessionSummary
import com.bravitro.engine.api.workflow.WorkflowRpcStatusResponse
import kotlinx.coroutines.CoroutineScope

internal class WorkflowStatusFetcher(
    private val service: PlanService,
    private val summary: SessionSummary,
) : suspend (CoroutineScope) -> Pair<String, WorkflowRpcStatusResponse>? {
    override suspend fun invoke(scope: CoroutineScope): Pair<String, WorkflowRpcStatusResponse>? {
        val health = service.workflowStatus(summary) ?: return null
        // The id comes from the summary, so each result stays matched to its session when many
        // fetches run in parallel.
        return summary.sessionId to health
    }
}
