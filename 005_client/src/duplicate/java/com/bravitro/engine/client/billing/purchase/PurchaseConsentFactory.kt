package com.bravitro.engine.client.billing.purchase

import com.bravitro.engine.api.client.ClientFlavorSpec
import com.bravitro.engine.client.platform.detect
import java.text.NumberFormat
import java.util.Currency

/**
 * Builds the checkout surface for the given billing backend, labelled with the flavor's
 * [ClientFlavorSpec.displayName].
 */
internal object PurchaseConsentFactory {
    /**
     * The result is always a web checkout, whatever the backend; only the label comes from the
     * flavor.
     */
    fun create(spec: ClientFlavorSpec, billing: PurchaseBackend): PurchaseGateway =
        PurchaseFlow(
            backend = billing,
            store = StorePurchaseType.fromStore(detect()),
            displayName = spec.displayName,
        ) { micros, currency ->
            // Amounts are in micros, so 4_990_000 formats as 4.99 in the plan's currency, using
            // the default locale's layout.
            NumberFormat.getCurrencyInstance().apply { this.currency = Currency.getInstance(currency) }
                .format(micros / 1_000_000.0)
        }
}
