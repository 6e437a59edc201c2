package com.bravitro.engine.client.billing.purchase

import com.bravitro.engine.api.cost.EntitlementRefreshResponse

/**
 * Where a purchase journey stands -- one field the screen renders from.
 */
sealed interface PurchaseState {
    /** Resolving the offer; [keptSelection] carries a plan chosen before loading. */
    data class Loading(val keptSelection: String? = null) : PurchaseState

    /** The offer, with the product currently selected. */
    data class Choosing(
        val offer: PlanCatalog,
        val selectedProductId: String,
        val notice: String? = null,
    ) : PurchaseState

    /** The store's purchase flow is running for [productId]. */
    data class Purchasing(val offer: PlanCatalog, val productId: String) : PurchaseState

    /** A restore of earlier purchases is running. */
    data class Restoring(val offer: PlanCatalog?) : PurchaseState

    /**
     * The store reported the purchase, the server has not confirmed it yet.
     * [checkoutUrl] is an optional fallback link; [storeUnreachable] marks that
     * the store could not be reached; [checkoutOpened] is false when the browser could not open
     * the link; [error] is a problem the confirmation ran into.
     */
    data class Confirming(
        val offer: PlanCatalog?,
        val productId: String?,
        val checkoutUrl: String? = null,
        val storeUnreachable: Boolean = false,
        val checkoutOpened: Boolean = true,
        val error: String? = null,
    ) : PurchaseState

    /** The account's entitlement is being checked; [error] is a problem the check ran into. */
    data class Checking(val error: String? = null) : PurchaseState

    /** The server's entitlement answer arrived. */
    data class Confirmed(val entitlement: EntitlementRefreshResponse, val admitted: Boolean = false) : PurchaseState

    /**
     * An active subscription with its [usage] and an optional [topUp] plan.
     * [busy] disables actions while a flow is running. [notice] carries a
     * message to show. [checkoutUrl] is an optional fallback link, as in
     * [Confirming]. [problem] set means the top-up failed.
     */
    data class Subscribed(
        val usage: Usage?,
        val topUp: Plan?,
        val busy: Boolean = false,
        val notice: String? = null,
        val checkoutUrl: String? = null,
        val topUpUnconfirmed: Boolean = false,
        val problem: PurchaseProblem? = null,
    ) : PurchaseState

    /**
     * A purchase journey that ended in error. The offer and product id are kept when known, so the
     * screen can offer the same plan again; either may be null when the failure came before an
     * offer loaded.
     */
    data class Failed(
        val problem: PurchaseProblem,
        val offer: PlanCatalog?,
        val productId: String?,
        val checkoutUrl: String? = null,
    ) : PurchaseState {
        /**
         * Read through to the problem on each access, so message and kind always match the problem
         * they came from.
         */
        val message: String
            get() = problem.reason

        /**
         * Lets the screen branch on the kind of failure without unwrapping the problem.
         */
        val kind: FailureReason
            get() = problem.kind
    }
}
