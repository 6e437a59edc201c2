/*
 * Collects auth states one at a time. For each signed-in state that carries an access token, it hands
 * that token to the web client's session exchange. Signed-out states and an empty token cause no
 * call.
 */
package com.bravitro.engine.client.auth

import kotlinx.coroutines.flow.FlowCollector

/**
 * Passes the non-empty [AuthState.SignedIn.jwt] of each signed-in
 * state to [WebSessionClient.exchangeSupabaseSession]; other states are ignored.
 */
internal class RefreshTokenCollector(
    private val client: WebSessionClient,
) : FlowCollector<AuthState> {
    override suspend fun emit(value: AuthState) {
        when (value) {
            is AuthState.SignedIn -> if (value.jwt.isNotEmpty()) {
                client.exchangeSupabaseSession(value.jwt)
            }

            else -> Unit
        }
    }
}
