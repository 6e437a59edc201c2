package com.bravitro.engine.client.billing.purchase

import com.bravitro.engine.api.client.ClientFlavorSpec

/**
 * Builds the checkout surface for the given auth state, labelled with the flavor's
 * [ClientFlavorSpec.displayName].
 */
internal object PurchaseConsentFactory {
    /**
     * The result is always a web checkout, whatever the auth state; only the label comes from the
     * flavor.
     */
    fun create(spec: ClientFlavorSpec, authState: AuthState): BillingResult =
        WebCheckoutProvider(
            authState = authState,
            productName = spec.displayName,
        )
}
