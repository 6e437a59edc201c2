/*
 * Registers with the Essenty lifecycle so that each resume first asks the auth manager to refresh
 * a token that is near expiry, then launches an entitlement resolution in the supplied scope. That
 * resolution uses the same mutex, flows and refs as other callers of resolveEntitlement.
 */
package com.bravitro.engine.client

import com.bravitro.engine.client.auth.AuthManager
import com.bravitro.engine.shared.subscription.EntitlementState
import kotlin.Pair
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

private class ResumeRefreshCallbacks(
    private val authManager: AuthManager,
    private val scope: CoroutineScope,
    private val mutex: kotlinx.coroutines.sync.Mutex,
    private val entitlementFlow: kotlinx.coroutines.flow.MutableStateFlow<Pair<String, EntitlementState>?>,
    private val epochRef: kotlin.jvm.internal.Ref.LongRef,
    private val speechClient: com.bravitro.engine.client.net.AccountStateStore,
    private val state: EntitlementState,
    private val cache: com.bravitro.engine.client.billing.EntitlementCache,
    private val tokenRef: kotlin.jvm.internal.Ref.ObjectRef<String?>,
    private val busyFlow: kotlinx.coroutines.flow.MutableStateFlow<Boolean>,
    private val logger: co.touchlab.kermit.Logger,
) : com.arkivanov.essenty.lifecycle.Lifecycle.Callbacks {
    override fun onResume() {
        // This call is not suspending, so it returns before the resolution below is launched.
        authManager.refreshIfExpiringSoon()
        // The resolution is launched rather than awaited because onResume cannot suspend;
        // forceBilling keeps its default here.
        scope.launch { EngineComponent.resolveEntitlement(mutex, authManager, entitlementFlow, epochRef, speechClient, state, cache, tokenRef, busyFlow, logger) }
    }
}
