/*
 * Forwards each auth state downstream as its JWT when signed in, otherwise as null.
 */
package com.bravitro.engine.client.net

import com.bravitro.engine.client.auth.AuthState
import kotlinx.coroutines.flow.FlowCollector

class AuthTokenMapper(
    private val collector: FlowCollector<String?>,
) : FlowCollector<AuthState> {
    override suspend fun emit(value: AuthState) {
        collector.emit((value as? AuthState.SignedIn)?.jwt)
    }
}
