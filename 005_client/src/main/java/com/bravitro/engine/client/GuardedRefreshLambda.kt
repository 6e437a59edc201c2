/*
 * Forces a server-side entitlement check unless a guard says to skip it. The guard is awaited
 * first. Only when it returns false does EngineNavigation.checkEntitlement run, with the same
 * mutex, references and state flows that the rest of the client shares.
 */
package com.bravitro.engine.client

import co.touchlab.kermit.Logger
import com.bravitro.engine.client.auth.AuthManager
import com.bravitro.engine.client.billing.EntitlementValidity
import com.bravitro.engine.client.net.AccountStateStore
import com.bravitro.engine.shared.subscription.EntitlementState
import kotlin.Pair
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.sync.Mutex

/**
 * Runs the entitlement sync when the guard returns false.
 */
internal class GuardedRefreshLambda(
    private val guard: suspend () -> Boolean,
    private val mutex: Mutex,
    private val auth: AuthManager,
    private val entitlementState: MutableStateFlow<Pair<String, EntitlementState>?>,
    private val lastTimestamp: AtomicReference<Long?>,
    private val accountStore: AccountStateStore,
    private val state: EntitlementState,
    private val validity: EntitlementValidity,
    private val keyRef: AtomicReference<String?>,
    private val needsSignIn: MutableStateFlow<Boolean>,
    private val logger: Logger,
) {
    suspend fun invokeSuspendBlock() {
        // A true result from the guard ends the call without touching the mutex, the timestamp or
        // any state flow.
        if (guard()) return
        // bypassCache is true here, so this check asks the server even within 15s of the last
        // verdict.
        EngineNavigation.checkEntitlement(
            mutex, auth, entitlementState, lastTimestamp,
            accountStore, state, validity, keyRef,
            needsSignIn, logger, bypassCache = true
        )
    }
}
