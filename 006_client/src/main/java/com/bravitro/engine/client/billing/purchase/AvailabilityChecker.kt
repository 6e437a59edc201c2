/*
 * Creates one RevenueCatPurchases per process and returns it on every call. The volatile field
 * gives a lock-free fast path, and the synchronized block makes sure configure runs once. After
 * the first call, the spec passed in later is ignored.
 */
package com.bravitro.engine.client.billing.purchase

import com.bravitro.engine.api.client.ClientFlavorSpec
import com.bravitro.engine.client.files.ReleaseKeyValidator
import com.bravitro.engine.client.files.isDevelopmentBuild

/**
 * Builds the Mac App Store purchases once and caches them: bridge present,
 * key from the flavor, configure run, configuration read back.
 */
internal object AvailabilityChecker {
    @Volatile
    private var cachedStore: RevenueCatPurchases? = null

    fun getStore(spec: ClientFlavorSpec): RevenueCatPurchases = cachedStore ?: synchronized(this) {
        cachedStore ?: run {
            val bridge = MacRevenueCatBridge.loadBridge()
            // The key depends on whether the debug flag is set.
            val s = spec.iosRevenueCatKey(isDevelopmentBuild())
            ReleaseKeyValidator.validateReleaseKey(spec, s)
            val d = RevenueCatPurchases(bridge, s)
            // Loud degradation, so the no-store case is named in the console.
            if (!d.isConfigured) {
                @Suppress("ConsolePrintAnalyzer")
                System.err.println("[MAC-REVENUECAT] degraded: no store bridge or no key, so this Mac App Store build sells nothing; restore stays")
            }
            d
        }.also { cachedStore = it }
    }
}
