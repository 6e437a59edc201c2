/*
 * Builds a purchase handler from the flavor spec only when platform detection reports a Mac App
 * Store install, then forwards the two suspend calls to it. The entitlement flow starts at
 * EntitlementState.None and nothing in this class changes it.
 */
package com.bravitro.engine.client.billing

import com.bravitro.engine.api.client.ClientFlavorSpec
import com.bravitro.engine.client.billing.purchase.AvailabilityChecker
import com.bravitro.engine.client.billing.purchase.RevenueCatPurchases
import com.bravitro.engine.client.platform.InstallSource
import com.bravitro.engine.client.platform.detect
import com.bravitro.engine.shared.subscription.EntitlementState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/**
 * Holds the entitlement state and forwards calls to the purchase handler,
 * which exists only for Mac App Store installs.
 */
class BillingManager(
    scope: CoroutineScope,
    spec: ClientFlavorSpec,
) {
    /**
     * Detection runs once, at construction, so the handler stays fixed for the manager's lifetime.
     */
    private val purchaseHandler: RevenueCatPurchases? =
        if (detect() == InstallSource.MAC_APP_STORE) {
            AvailabilityChecker.create(spec)
        } else {
            null
        }

    val entitlementState: StateFlow<EntitlementState> = MutableStateFlow<EntitlementState>(EntitlementState.None)

    suspend fun verifyPurchase(userId: String) {
        // On other install sources the handler is null, so this and syncPurchases return without
        // doing anything.
        purchaseHandler?.logIn(userId)
    }

    suspend fun syncPurchases() {
        purchaseHandler?.logOut()
    }
}
