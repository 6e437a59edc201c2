@file:JvmName("PurchaseGatewaySelector")

package com.bravitro.engine.client.billing.purchase

import com.bravitro.engine.api.client.ClientFlavorSpec
import com.bravitro.engine.client.platform.InstallSource
import com.bravitro.engine.client.platform.detect
import java.text.NumberFormat
import java.util.Currency

/**
 * Build the [PurchaseGateway] for this build from its detected install source.
 */
fun create(
    spec: ClientFlavorSpec,
    backend: PurchaseBackend,
): PurchaseGateway = create(spec, backend, detect()) { availability(spec) }

/**
 * The decision core: on a Mac App Store install whose [probe] reports an
 * available session, the gateway is a [RevenueCatStoreGateway]. Anything else
 * is the [PurchaseFlow] fallback. [probe] is never invoked for a
 * non-Mac-App-Store install.
 *
 * @param installSource the build's install source; the fallback's store is
 * derived from it via [StorePurchaseType.fromStore].
 * @param probe reports the availability of the store session.
 */
internal fun create(
    spec: ClientFlavorSpec,
    backend: PurchaseBackend,
    installSource: InstallSource,
    probe: () -> RevenueCatPurchases,
): PurchaseGateway {
    // The probe runs only for Mac App Store installs; an unavailable session counts as none and
    // leads to the fallback.
    val revenueCat: RevenueCatPurchases? =
        if (installSource == InstallSource.MAC_APP_STORE) probe().takeIf { it.isConfigured } else null
    return if (revenueCat != null) {
        RevenueCatStoreGateway(
            spec,
            backend,
            revenueCat,
            StorePurchaseType.MAC_APP_STORE_IAP,
        )
    } else {
        PurchaseFlow(
            backend = backend,
            store = StorePurchaseType.fromStore(installSource),
            displayName = spec.displayName,
            priceFormatter = { micros, currency -> formatMicros(micros, currency) },
        )
    }
}

/** Asks [AvailabilityChecker] for the store session availability of [spec]. */
private fun availability(spec: ClientFlavorSpec): RevenueCatPurchases {
    return AvailabilityChecker.getStore(spec)
}

/** Render a price given in micros with the default locale's currency format
 * for the given currency code. */
private fun formatMicros(amountMicros: Long, currency: String): String {
    // A fresh instance per call, since the currency is set on it.
    val format = NumberFormat.getCurrencyInstance()
    // An unknown currency code throws IllegalArgumentException.
    format.currency = Currency.getInstance(currency)
    // 4_990_000 micros becomes 4.99, shown as "$4.99" for USD in an en_US locale.
    return format.format(amountMicros / 1_000_000.0)
}
