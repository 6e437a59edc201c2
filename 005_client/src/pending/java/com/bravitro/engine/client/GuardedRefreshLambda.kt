package com.bravitro.engine.client

import co.touchlab.kermit.Logger
import com.bravitro.engine.client.auth.AuthManager
import com.bravitro.engine.client.billing.EntitlementValidity
import com.bravitro.engine.client.net.AccountStateStore
import com.bravitro.engine.shared.subscription.EntitlementState
import kotlin.Pair
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.sync.Mutex

/**
 * Runs the entitlement sync when the guard returns false.
 */
private class GuardedRefreshLambda(
    private val guard: suspend () -> Boolean,
    private val mutex: Mutex,
    private val auth: AuthManager,
    private val entitlementState: MutableStateFlow<Pair<String, EntitlementState>>,
    private val lastTimestamp: Ref.LongRef,
    private val accountStore: AccountStateStore?,
    private val state: EntitlementState,
    private val validity: EntitlementValidity,
    private val keyRef: Ref.ObjectRef<String?>,
    private val needsSignIn: MutableStateFlow<Boolean>,
    private val logger: Logger,
) {
    /**
     * The sync runs only when the guard returns false; a true result skips it entirely.
     */
    suspend fun invokeSuspendBlock() {
        if (guard()) return
        // lockBillingOnFailure is true here, so a failed sync from this path takes the
        // billing-locking branch in syncEntitlement.
        EngineNavigation.syncEntitlement(
            mutex, auth, entitlementState, lastTimestamp,
            accountStore, state, validity, keyRef,
            needsSignIn, logger, lockBillingOnFailure = true
        )
    }
}
