package com.bravitro.engine.client.auth

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll

/**
 * Emits the attached web client's state, or the manager's own auth state
 * when no client is attached.
 */
internal class SessionStateFlowLambda(
    private val owner: AuthManager,
) {
    suspend fun collectState(collector: FlowCollector<AuthState>, client: WebSessionClient?) {
        // The source is chosen once per collection. A client attached later has no effect on a
        // collection that is already running.
        val authority = client?.state ?: owner.authState
        collector.emitAll(authority)
    }
}
