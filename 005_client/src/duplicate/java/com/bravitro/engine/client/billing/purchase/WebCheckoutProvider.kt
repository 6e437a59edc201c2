/*
 * Implements the purchase contract for a browser-based flow: startCheckout asks the backend for a
 * checkout URL and either opens it externally or turns the backend's reason into a failed state,
 * and openManagePage does the same with a management URL. Catalog, acknowledgement and
 * subscription-state calls return fixed values without calling the backend.
 */
package com.bravitro.engine.client.billing.purchase

import com.bravitro.engine.api.cost.BillingCatalogResponse
import com.bravitro.engine.api.cost.BillingOfferStatus
import com.bravitro.engine.api.cost.BillingPlan
import com.bravitro.engine.client.platform.openExternal
import com.bravitro.engine.client.strings.DefaultStrings
import com.bravitro.engine.client.strings.UiText
import java.text.NumberFormat
import java.util.Currency

/**
 * Purchase provider for platforms without native in-app purchase: checkout opens the
 * backend-issued checkout URL in the system browser, and management opens the management
 * URL fetched through the backend. The catalog always reports [BillingOfferStatus.UNAVAILABLE].
 *
 * [formatPrices] is a generic currency formatter.
 */
internal class WebCheckoutProvider(
    private val backend: BillingBackend,
    private val returnUrl: String,
) : ComposerButton {

    override val supportsCheckout: Boolean
        get() = true

    override val checkoutMode: PurchaseChannel
        get() = PurchaseChannel.WEB_CHECKOUT

    override suspend fun fetchCatalog(): BillingCatalogResponse = BillingCatalogResponse(
        statusMessage = DefaultStrings.get(UiText.PURCHASE_ON_PHONE),
        status = BillingOfferStatus.UNAVAILABLE,
    )

    override suspend fun formatPrices(plans: List<BillingPlan>): Map<String, String> =
        plans.associate {
            // Amounts are in micros, so 4_990_000 formats as 4.99 in the plan's currency, styled
            // by the default locale; a later plan with the same productId replaces an earlier one.
            it.productId to NumberFormat.getCurrencyInstance()
                .apply { currency = Currency.getInstance(it.currency) }
                .format(it.amountMicros.toDouble() / 1_000_000.0)
        }

    override suspend fun acknowledgePurchase(purchaseToken: String): Boolean = true

    override suspend fun startCheckout(plan: BillingPlan, upgrade: Boolean): PurchaseState {
        val response = backend.startCheckout(plan.productId, upgrade)
        val url = response.url
        if (url == null) {
            // The localized text for the reason wins, then the backend's own message, then the
            // generic checkout-failed text.
            val message = response.reason.localizedErrorMessage(DefaultStrings, returnUrl, checkoutMode)
                ?: response.message
                ?: DefaultStrings.get(UiText.CHECKOUT_FAILED)
            // A null reason, or one with no failure kind, counts as DECLINED.
            return PurchaseState.Failed(message, response.reason?.failureKind() ?: FailureKind.DECLINED)
        }
        openExternal(url)
        return PurchaseState.InBrowser(url)
    }

    override suspend fun getSubscriptionState(): PurchaseOutcome = PurchaseOutcome.Done

    override suspend fun openManagePage(): PurchaseResult {
        val url = fetchManagementUrl(backend, null)
        return when {
            // No management URL means the subscription is managed elsewhere; a URL that
            // openExternal cannot open yields FAILED.
            url == null -> PurchaseResult.MANAGED_ELSEWHERE
            openExternal(url) -> PurchaseResult.OPENED
            else -> PurchaseResult.FAILED
        }
    }
}
