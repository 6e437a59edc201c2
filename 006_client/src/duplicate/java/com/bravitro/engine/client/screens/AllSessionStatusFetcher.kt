/*
 * Gathers workflow statuses for every chat at once. Each fetch runs in its own async child of one
 * coroutineScope, so one throwing fetch cancels the rest and fails the call.
 */
package com.bravitro.engine.client.screens

import com.bravitro.engine.api.session.SessionSummary
import com.bravitro.engine.api.workflow.WorkflowRpcStatusResponse
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope

/**
 * Fans out one [SessionStatusFetcher] per session in [sessions]. Returns a list of (sessionId, response)
 * pairs; sessions whose status fetch yielded nothing are left out.
 */
internal class AllSessionStatusFetcher(
    private val sessions: List<SessionSummary>,
    private val component: ProjectFolderComponent,
) {
    suspend fun runSuspended(): List<Pair<String, WorkflowRpcStatusResponse>> = coroutineScope {
        // awaitAll keeps input order, so pairs follow the order of sessions; an empty list gives
        // an empty result.
        sessions.map { s -> async { SessionStatusFetcher(component, s).runSuspended() } }
            .awaitAll()
            .filterNotNull()
    }
}
