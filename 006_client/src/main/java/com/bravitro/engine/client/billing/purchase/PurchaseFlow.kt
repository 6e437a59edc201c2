package com.bravitro.engine.client.billing.purchase

import com.bravitro.engine.api.cost.BillingCatalogResponse
import com.bravitro.engine.api.cost.BillingOfferStatus
import com.bravitro.engine.api.cost.BillingPlan
import com.bravitro.engine.client.platform.openExternal
import com.bravitro.engine.client.strings.DefaultStrings
import com.bravitro.engine.client.strings.UiString

/**
 * [PurchaseGateway] that sells through an external web checkout:
 * [startCheckout] asks the backend for a checkout URL and [canOpen] opens it.
 *
 * The catalog is always reported as unavailable, and purchases are refused
 * when [store] is not managed.
 *
 * @param urlOpener opens a link; defaults to [openExternal].
 * @param priceFormatter renders a catalogued price (micros + currency code)
 * into the display [String] [formatPrices] returns.
 */
class PurchaseFlow(
    private val backend: PurchaseBackend,
    override val store: StorePurchaseType,
    private val displayName: String,
    private val urlOpener: (String) -> Boolean = ::openExternal,
    private val priceFormatter: (amountMicros: Long, currency: String) -> String,
) : PurchaseGateway {

    /**
     * Tracks the same isManaged check that makes startCheckout refuse to sell.
     */
    override val isStoreAvailable: Boolean get() = store.managed

    override fun canOpen(url: String): Boolean = urlOpener(url)

    /**
     * The catalog is never fetched from the backend; the message is resolved again on each call.
     */
    override suspend fun loadCatalog(): BillingCatalogResponse = BillingCatalogResponse(
        status = BillingOfferStatus.UNAVAILABLE,
        message = DefaultStrings.resolve(UiString.PURCHASE_ON_PHONE),
    )

    /**
     * An empty list gives an empty map; for a repeated productId the last plan's price wins.
     */
    override suspend fun formatPrices(plans: List<BillingPlan>): Map<String, String> =
        plans.associate { it.productId to priceFormatter(it.amountMicros, it.currency) }

    /**
     * Every product is reported eligible without asking the backend.
     */
    override suspend fun checkEligibility(productId: String): Boolean = true

    /** The web checkout charges the signed-in account the server names: no store account to bind. */
    override suspend fun logIn(appUserId: String): Boolean = true

    override suspend fun startCheckout(plan: BillingPlan, preferBrowser: Boolean): PurchaseStatus {
        // A build whose store is not managed does not sell here.
        if (!store.managed) return PurchaseStatus.Failed(
            DefaultStrings.resolve(UiString.PURCHASE_NOT_SOLD_IN_THIS_VERSION),
            PurchaseIssue.NOT_SOLD_HERE,
        )
        val checkout = backend.startCheckout(plan.productId, preferBrowser)
        val url = checkout.url
            ?: return PurchaseStatus.Failed(
                // Without a checkout URL, prefer the message for the reason
                // code, then the server's message, then a generic one.
                buildManageMessage(checkout.reason, DefaultStrings, displayName, store.store)
                    ?: checkout.message ?: DefaultStrings.resolve(UiString.CHECKOUT_FAILED),
                // An absent reason code falls back to DECLINED.
                checkout.reason?.let(::toFailureKind) ?: PurchaseIssue.DECLINED,
            )
        // The result is InBrowser even if opening fails, so the caller still gets the URL; opened
        // carries whether it opened.
        return PurchaseStatus.InBrowser(url = url, opened = canOpen(url))
    }

    /**
     * Restore never contacts the backend and always reports Done.
     */
    override suspend fun restore(): ManageOutcome = ManageOutcome.Done

    override suspend fun resolveEntitlement(): EntitlementState2 =
        when (val target = fetchManagementState(backend)) {
            is OfferTarget.Granted -> EntitlementState2.Granted(target.untilEpochMs)
            OfferTarget.Unreadable -> EntitlementState2.Unreadable
            OfferTarget.Store -> EntitlementState2.ManagedElsewhere
            is OfferTarget.Page ->
                // On a build whose store is not managed, the page is only
                // opened if its URL passes isAppleHttpsUrl.
                when {
                    !store.managed && !isAppleHttpsUrl(target.url) ->
                        EntitlementState2.ManagedElsewhere
                    // On a managed store any page URL is tried; an opener returning false yields
                    // Failed.
                    urlOpener(target.url) -> EntitlementState2.Opened
                    else -> EntitlementState2.Failed
                }
        }
}
