/*
 * Task that releases the signed-in account's folder through the account state store when invoked.
 */
package com.bravitro.engine.client

import com.bravitro.engine.client.auth.AuthState
import com.bravitro.engine.client.net.AccountStateStore
import kotlinx.coroutines.CoroutineScope

internal class ProfileSaveTask(
    private val client: AccountStateStore,
    private val auth: AuthState,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // If auth is not AuthState.SignedIn, the cast throws ClassCastException.
        client.releaseAccountFolder((auth as AuthState.SignedIn).userId)
    }
}
