/*
 * Collects auth states one at a time. For each signed-in state that carries stable flags, it hands
 * those flags to the web client's session exchange. Signed-out states and empty flag sets cause no
 * call.
 */
package com.bravitro.engine.client.auth

import kotlinx.coroutines.flow.FlowCollector

/**
 * Passes the non-empty [AuthState.SignedIn.stableFlags] of each signed-in
 * state to [WebSessionClient.exchangeSupabaseSession]; other states are ignored.
 */
internal class RefreshTokenCollector(
    private val client: WebSessionClient,
) : FlowCollector<AuthState> {
    override suspend fun emit(value: AuthState) {
        when (value) {
            is AuthState.SignedIn -> if (value.stableFlags.isNotEmpty()) {
                client.exchangeSupabaseSession(value.stableFlags)
            }

            else -> Unit
        }
    }
}
