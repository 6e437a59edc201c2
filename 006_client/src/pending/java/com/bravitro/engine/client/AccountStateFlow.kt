/*
 * Wraps an auth-state flow so that each collection passes its values through an
 * AuthEventFilterCollector before they reach the caller's collector.
 */
package com.bravitro.engine.client

import com.bravitro.engine.client.auth.AuthState
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class AccountStateFlow(private val flow: Flow<AuthState>) : Flow<AuthState> {
    override suspend fun collect(collector: FlowCollector<AuthState>) {
        flow.collect(AuthEventFilterCollector(collector))
    }
}
