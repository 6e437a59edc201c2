package com.bravitro.engine.client.session

import com.bravitro.engine.client.auth.AuthState
import com.bravitro.engine.client.net.AccountStateStore

/** The signed-in session the daemon calls of [store] ride on. */
class RpcSession(private val store: AccountStateStore) {
    /** Asks the auth owner for a fresh token and waits (bounded) until the session moved on. */
    suspend fun refresh() {
        store.fetchToken((store.getAuthState()?.value as? AuthState.SignedIn)?.jwt)
    }
}
