/*
 * Wraps one entitlement resolution as a suspending job that returns the Boolean from
 * EngineComponent.resolveEntitlement. Every collaborator is passed through unchanged, so the
 * mutex, flows and refs it touches are the same objects its creator shares with other resolution
 * paths.
 */
package com.bravitro.engine.client

import com.bravitro.engine.client.auth.AuthManager
import com.bravitro.engine.shared.subscription.EntitlementState
import kotlin.Pair
import kotlinx.coroutines.CoroutineScope

private class BillingSyncResultJob(
    private val mutex: kotlinx.coroutines.sync.Mutex,
    private val authManager: AuthManager,
    private val entitlementFlow: kotlinx.coroutines.flow.MutableStateFlow<Pair<String, EntitlementState>?>,
    private val epochRef: kotlin.jvm.internal.Ref.LongRef,
    private val speechClient: com.bravitro.engine.client.net.AccountStateStore,
    private val state: EntitlementState,
    private val cache: com.bravitro.engine.client.billing.EntitlementCache,
    private val tokenRef: kotlin.jvm.internal.Ref.ObjectRef<String?>,
    private val busyFlow: kotlinx.coroutines.flow.MutableStateFlow<Boolean>,
    private val logger: co.touchlab.kermit.Logger,
) {
    suspend fun launchSuspend(scope: CoroutineScope): Boolean {
        // forceBilling = true is the only difference from the resume path, which leaves that
        // argument at its default.
        return EngineComponent.resolveEntitlement(mutex, authManager, entitlementFlow, epochRef, speechClient, state, cache, tokenRef, busyFlow, logger, forceBilling = true)
    }
}
