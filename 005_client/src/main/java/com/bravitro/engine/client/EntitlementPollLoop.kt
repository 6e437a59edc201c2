/*
 * Keeps reconciling entitlement until entitlementUserId holds the signed-in user's id. It first
 * launches a BillingTimingTask, then hands its shared references, flows and mutex to
 * EngineNavigation.checkEntitlement on each pass, waiting with a growing backoff after every pass
 * that misses.
 */
package com.bravitro.engine.client

import co.touchlab.kermit.Logger
import com.bravitro.engine.client.auth.AuthManager
import com.bravitro.engine.client.auth.AuthState
import com.bravitro.engine.client.billing.EntitlementValidity
import com.bravitro.engine.client.billing.PlatformBilling
import com.bravitro.engine.client.net.AccountStateStore
import com.bravitro.engine.shared.subscription.EntitlementState
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlin.time.Duration
import kotlin.time.Duration.Companion.seconds

/**
 * Re-runs the session reconcile until the loaded entitlement belongs to the
 * verified user, backing off between attempts.
 */
internal class EntitlementPollLoop(
    private val entitlementUserId: AtomicReference<String?>,
    private val authState: AuthState,
    private val billing: PlatformBilling,
    private val logger: Logger,
    private val mutex: Mutex,
    private val authManager: AuthManager,
    private val entitlementFlow: MutableStateFlow<Pair<String, EntitlementState>?>,
    private val lastRefreshAt: AtomicReference<Long?>,
    private val accountStore: AccountStateStore,
    private val entitlementState: EntitlementState,
    private val validity: EntitlementValidity,
    private val refreshing: MutableStateFlow<Boolean>,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        // The billing task runs as a sibling coroutine in the caller's scope, and the loop does
        // not wait for it.
        scope.launch(block = BillingTimingTask(billing, authState, logger))
        // Backoff starts at 2 s, doubles after every miss and is capped at 30 s.
        var backoff: Duration = 2.seconds
        // The cast requires authState to be AuthState.SignedIn and throws otherwise; it also
        // smart-casts authState for the check below. If the ids already match, no check runs.
        while (entitlementUserId.get() != (authState as AuthState.SignedIn).userId) {
            EngineNavigation.checkEntitlement(
                mutex,
                authManager,
                entitlementFlow,
                lastRefreshAt,
                accountStore,
                entitlementState,
                validity,
                entitlementUserId,
                refreshing,
                logger,
                true,
            )
            // Checking again here skips the sleep once a pass has matched the ids.
            if (entitlementUserId.get() == authState.userId) break
            delay(backoff)
            // Successive waits are 2, 4, 8 and 16 s, then 30 s for every later miss, because 32 s
            // is cut to 30.
            backoff = minOf(backoff * 2, 30.seconds)
        }
    }
}
