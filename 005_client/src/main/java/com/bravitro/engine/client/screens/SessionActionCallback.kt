package com.bravitro.engine.client.screens

import com.bravitro.engine.api.session.SessionSummary

/** Per-item action callback for the lazy sessions cascade. */
internal class SessionActionCallback(
    private val controller: ProjectController,
    private val summary: SessionSummary,
) : () -> Unit {
    /**
     * Opens history for the summary captured at construction, using only its sessionId.
     */
    override fun invoke() = controller.onOpenSessionHistory(summary.sessionId)
}
