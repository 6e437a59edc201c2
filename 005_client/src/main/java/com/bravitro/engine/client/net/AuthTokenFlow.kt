package com.bravitro.engine.client.net

import com.bravitro.engine.client.auth.AuthState
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

// Maps each auth state to its API token, or null when not authenticated.
class AuthTokenFlow(
    private val source: Flow<AuthState>,
) : Flow<String?> {
    /**
     * Each collection starts a fresh collection of the source; nothing is shared or cached.
     */
    override suspend fun collect(collector: FlowCollector<String?>) {
        source.collect(AuthTokenMapper(collector))
    }
}
