/*
 * Hands the signed-in user's JWT to the account state store so that it removes the other accounts'
 * folders.
 */
package com.bravitro.engine.client

import com.bravitro.engine.client.auth.AuthState
import com.bravitro.engine.client.net.AccountStateStore
import kotlinx.coroutines.CoroutineScope

internal class TokenSyncJob(
    private val speechClient: AccountStateStore,
    private val authState: AuthState,
) {
    suspend fun launchSuspend(scope: CoroutineScope) {
        // The cast fails if auth state is not SignedIn.
        val signedIn = authState as AuthState.SignedIn
        speechClient.removeOtherAccountFolders(signedIn.jwt)
    }
}
