package com.bravitro.engine.client

import com.bravitro.engine.client.auth.AuthState
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Flow adapter that passes the source flow's emissions through AuthStateFilter.
 */
internal class EntitlementFlowFilter(
    private val flow: Flow<AuthState>,
) : Flow<AuthState> {
    /**
     * Each collection wraps the downstream collector in a new AuthStateFilter, so only states it
     * forwards reach the caller.
     */
    override suspend fun collect(collector: FlowCollector<AuthState>) {
        flow.collect(AuthStateFilter(collector))
    }
}
