package com.bravitro.engine.client.billing

import co.touchlab.kermit.Logger
import com.bravitro.engine.api.client.ClientFlavorSpec
import com.bravitro.engine.shared.subscription.EntitlementState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

internal class PlatformBilling(
    scope: CoroutineScope,
    spec: ClientFlavorSpec,
) {
    init {
        // Logged once per instance, so the closed entitlement state shows in logs rather than
        // passing for a lapsed purchase.
        Logger.withTag("PlatformBilling").w {
            "purchases-kmp SDK unavailable on the JVM target (purchases-kmp-core 3.3.1 publishes no jvm variant \u2014 verified via Maven Central .module metadata 2026-07-25). Desktop entitlement is server-gated via the daemon's RevenueCat-backed requireTier gate; failing the client state closed to EntitlementState.None."
        }
    }

    // No purchases-kmp SDK on the JVM target: entitlement stays closed.
    val entitlementState: StateFlow<EntitlementState> = MutableStateFlow(EntitlementState.None)

    /**
     * Both refresh calls return without touching entitlementState, so it stays None for the life
     * of the instance.
     */
    suspend fun refreshProduct(productId: String) {
        // No-op: no billing SDK on the JVM target.
    }

    suspend fun refresh() {
        // No-op: no billing SDK on the JVM target.
    }
}
