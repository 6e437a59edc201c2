/*
 * Admits a purchase for one account while holding a shared Mutex. It waits for a signed-in
 * session, checks that it is the expected account, restores that account's encrypted snapshot and
 * rechecks the account. Only then does it publish the pending entitlement, clear the admitted flag
 * and bump the store generation. A failed check throws IllegalStateException before any flow is
 * changed.
 */
package com.bravitro.engine.client

import com.bravitro.engine.client.auth.AuthManager
import com.bravitro.engine.client.auth.AuthState
import com.bravitro.engine.client.net.AccountStateStore
import com.bravitro.engine.shared.subscription.EntitlementState
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

internal class PurchaseAdmission(
    private val admissionLock: Mutex,
    private val session: AuthManager,
    private val accountId: String,
    private val gate: AccountStateStore,
    private val entitlementFlow: MutableStateFlow<Pair<String, EntitlementState>?>,
    private val pendingState: EntitlementState,
    private val admittedFlow: MutableStateFlow<Boolean>,
) {

    suspend fun admit(): Boolean = admissionLock.withLock {
        // Suspends until some account is signed in, while still holding the lock.
        val before = session.authState.first { it is AuthState.SignedIn }
        check((before as? AuthState.SignedIn)?.userId == accountId) {
            "Purchase account changed before admission"
        }
        gate.restoreEncryptedSnapshot(accountId)
        // The account may have switched while the store was suspended.
        val acc = session.authState.first { it is AuthState.SignedIn } as? AuthState.SignedIn
        check(acc?.userId == accountId) { "Purchase account changed during admission" }
        // Keyed by account id so the pending state can later be matched against whichever user is
        // signed in.
        entitlementFlow.value = accountId to pendingState
        admittedFlow.value = false
        gate.bumpGeneration()
        // Reached only after every step has finished; failures throw rather than return false.
        true
    }
}
