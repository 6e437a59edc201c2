/*
 * Fetches workflow statuses for many sessions at once, with one async child per session in the
 * given scope. It keeps only the sessions that returned a status, as pairs of session id and
 * status in input order.
 */
package com.bravitro.engine.client.screens

import com.bravitro.engine.api.session.SessionSummary
import com.bravitro.engine.api.workflow.WorkflowRpcStatusResponse
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll

internal class WorkflowStatusesLoader(
    private val sessions: List<SessionSummary>,
    private val service: PlanService,
) : suspend (CoroutineScope) -> List<Pair<String, WorkflowRpcStatusResponse>> {
    /**
     * awaitAll fails as soon as any fetch throws. An empty session list gives an empty result
     * without starting a coroutine.
     */
    override suspend fun invoke(scope: CoroutineScope): List<Pair<String, WorkflowRpcStatusResponse>> =
        sessions
            .map { summary -> scope.async(block = WorkflowStatusFetcher(service, summary)) }
            .awaitAll()
            .filterNotNull()
}
