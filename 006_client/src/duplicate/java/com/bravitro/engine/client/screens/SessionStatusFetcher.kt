/*
 * Pairs one status lookup with its session id so fan-out results can be matched back to sessions.
 */
package com.bravitro.engine.client.screens

import com.bravitro.engine.api.session.SessionSummary
import com.bravitro.engine.api.workflow.WorkflowRpcStatusResponse

/** Fetches the workflow status of one session, paired with its session id; null when there is none. */
internal class SessionStatusFetcher(
    private val component: ProjectFolderComponent,
    private val session: SessionSummary,
) {
    /**
     * A null status becomes null, which AllSessionStatusFetcher then drops.
     */
    suspend fun runSuspended(): Pair<String, WorkflowRpcStatusResponse>? =
        component.fetchWorkflowStatus(session)?.let { response -> session.sessionId to response }
}
