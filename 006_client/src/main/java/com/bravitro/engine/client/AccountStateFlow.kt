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
        // The filter forwards AuthState values only, so the collector receives nothing else.
        @Suppress("UNCHECKED_CAST")
        flow.collect(AuthEventFilterCollector<AuthState>(collector as FlowCollector<Any?>))
    }
}
