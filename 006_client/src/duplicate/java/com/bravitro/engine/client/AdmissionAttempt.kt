/*
 * Applies a purchased entitlement only while the purchasing account stays signed in. Holding the
 * admission mutex, it waits for a settled auth state and checks that the jwt equals
 * admittedAccount. It then restores the speech snapshot and checks again before it publishes the
 * entitlement and clears the local connection flag.
 */
package com.bravitro.engine.client

import com.bravitro.engine.client.auth.AuthState
import com.bravitro.engine.client.auth.AuthManager
import com.bravitro.engine.client.net.AccountStateStore
import com.bravitro.engine.shared.subscription.EntitlementState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

internal class AdmissionAttempt(
    private val admissionMutex: Mutex,
    private val auth: AuthManager,
    private val admittedAccount: String,
    private val speechTokenClient: AccountStateStore,
    private val appliedEntitlement: MutableStateFlow<Pair<String, EntitlementState>?>,
    private val admittedEntitlement: EntitlementState,
    private val localConnection: MutableStateFlow<Boolean>
) {
    suspend fun runAdmission(scope: CoroutineScope): Boolean {
        admissionMutex.withLock {
            // first suspends until the state is signed-in or anonymous and skips any states in
            // between. An anonymous state fails the check because the cast gives null.
            val terminalBefore = auth.webSessionState
                .first { it is AuthState.SignedIn || it is AuthState.Anonymous }
            check((terminalBefore as? AuthState.SignedIn)?.jwt == admittedAccount) {
                "Purchase account changed before admission"
            }
            speechTokenClient.restoreSnapshot(admittedAccount)
            val terminalAfter = auth.webSessionState
                .first { it is AuthState.SignedIn || it is AuthState.Anonymous }
            // This second check catches an account switch that happened while restoreSnapshot was
            // suspended. check throws IllegalStateException, so nothing is applied.
            check((terminalAfter as? AuthState.SignedIn)?.jwt == admittedAccount) {
                "Purchase account changed during admission"
            }
            appliedEntitlement.value = admittedAccount to admittedEntitlement
            localConnection.value = false
            speechTokenClient.activeOwner()
        }
        // Reached only when both checks pass, because every failure throws instead of returning
        // false.
        return true
    }
}
