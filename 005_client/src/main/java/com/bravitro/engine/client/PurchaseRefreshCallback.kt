package com.bravitro.engine.client

import com.bravitro.engine.api.cost.EntitlementRefreshResponse
import com.bravitro.engine.client.auth.AuthManager
import com.bravitro.engine.client.auth.AuthState
import com.bravitro.engine.client.net.AccountStateStore
import com.bravitro.engine.shared.subscription.EntitlementState
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * Records the server's answer after a purchase as the signed-in user's verdict. It holds the
 * same mutex as the entitlement check, so the two never write the verdict at the same time. An
 * answer is taken only when it is active and the session that asked ([token]) is still the
 * signed-in one; a sign-out or another account in between drops it.
 */
internal class PurchaseRefreshCallback(
    private val store: AccountStateStore,
    private val entitlementCheckMutex: Mutex,
    private val authManager: AuthManager,
    private val serverEntitlement: MutableStateFlow<Pair<String, EntitlementState>?>,
    private val loadingEntitlement: EntitlementState,
    private val entitlementLoading: MutableStateFlow<Boolean>,
) : suspend (EntitlementRefreshResponse, String) -> Unit {
    override suspend fun invoke(response: EntitlementRefreshResponse, token: String) {
        if (!response.active) return
        entitlementCheckMutex.withLock {
            val signedIn = authManager.authState.value as? AuthState.SignedIn ?: return
            if (signedIn.jwt != token) return
            serverEntitlement.value = signedIn.userId to loadingEntitlement
            entitlementLoading.value = false
            store.log.i { "purchase confirmed by the server; entitlement granted" }
        }
    }
}
