package com.bravitro.engine.client.billing.purchase

import co.touchlab.kermit.Logger
import com.bravitro.engine.api.client.ClientFlavorSpec
import com.bravitro.engine.api.cost.BillingCatalogResponse
import com.bravitro.engine.api.cost.BillingOfferStatus
import com.bravitro.engine.api.cost.BillingPlan
import com.bravitro.engine.client.billing.planForProductId
import com.bravitro.engine.client.platform.openExternal
import com.bravitro.engine.client.strings.DefaultStrings
import com.bravitro.engine.client.strings.UiString
import java.util.concurrent.CancellationException

/**
 * Purchase gateway backed by the RevenueCat SDK: loads the configured offering as a
 * [BillingCatalogResponse], prices plans, and runs purchases, restores and subscription
 * management through the store.
 */
internal class RevenueCatStoreGateway(
    spec: ClientFlavorSpec,
    private val identitySource: PurchaseBackend,
    private val revenueCat: RevenueCatPurchases,
    private val storeType: StorePurchaseType,
    private val urlOpener: (String) -> Boolean = ::openExternal,
    private val manageUrlProvider: () -> String = ::getSubscriptionsUrl,
) : PurchaseGateway {

    override val store: StorePurchaseType get() = storeType

    /** The store sells only once its session is configured (bridge present, key given). */
    override val isStoreAvailable: Boolean get() = revenueCat.isConfigured

    override fun canOpen(url: String): Boolean = urlOpener(url)

    /** Every product of the offering may be bought; the store itself refuses what it does not sell. */
    override suspend fun checkEligibility(productId: String): Boolean = true

    /**
     * A blank configured ID becomes null so the current offering is used.
     */
    private val offeringId = spec.revenueCat.offeringId.ifBlank { null }
    private val entitlementId = spec.revenueCat.entitlementId
    private val displayName = spec.displayName
    private var offering: RcOffering? = null

    // Products fetched outside the offering, kept so a purchase can fall back to them by product ID.
    private val productsById = mutableMapOf<String, RcProduct>()

    override suspend fun loadCatalog(): BillingCatalogResponse {
        // Entitlements are force-refreshed so the status reflects the store rather than a cached
        // answer.
        val isActive = entitlementId in revenueCat.fetchActiveEntitlements(freshData = true)
        val offering = loadCurrentOffering()

        // name and period use the lowercased type, but recommended compares the raw type to
        // ANNUAL_PERIOD case-sensitively; with several annual packages the first one is
        // recommended.
        val plans = offering.packages.map { rcPackage ->
            val packageType = rcPackage.packageType.lowercase()
            val product = rcPackage.product
            BillingPlan(
                productId = baseProductId(product.id),
                packageId = packageType,
                packageIdentifier = rcPackage.identifier,
                name = planForProductId(packageType) ?: product.title,
                amountMicros = product.priceMicros,
                currency = product.currency,
                period = packageType,
                credits = 0L,
                recommended = rcPackage.packageType == ANNUAL_PERIOD,
            )
        }
        val status = if (isActive) BillingOfferStatus.SUBSCRIBED else BillingOfferStatus.OFFER
        // The annual package is the recommended plan.
        val recommendedProductId = plans.firstOrNull { it.recommended }?.productId
        return BillingCatalogResponse(
            plans = plans,
            available = true,
            status = status,
            recommendedProductId = recommendedProductId,
        )
    }

    override suspend fun formatPrices(plans: List<BillingPlan>): Map<String, String> {
        val offering = loadCurrentOffering()

        // Plans whose package is in the offering are priced from it; whatever the catalog did not
        // resolve is fetched live below.
        val resolved = plans.mapNotNull { plan ->
            findPackage(offering, plan)?.let { plan.productId to it.product }
        }.toMap()
        // Example: plans [a, b, c] with a resolved from the offering gives [b, c] to fetch.
        val fetchProductIds = plans.map { it.productId } - resolved.keys

        val fetched = if (fetchProductIds.isEmpty()) {
            emptyMap()
        } else {
            // Products are keyed by base ID; if two returned products share one, the last wins,
            // and IDs that were not asked for are dropped.
            revenueCat.fetchProducts(fetchProductIds)
                .associateBy { baseProductId(it.id) }
                .filterKeys { it in fetchProductIds }
        }
        productsById.putAll(fetched)
        // The two maps have disjoint keys, so neither overrides the other.
        return (resolved + fetched).mapValues { it.value.priceString }
    }

    /**
     * Logs the signed-in account into RevenueCat when the SDK is bound to another user. Returns true
     * once the SDK user matches [appUserId]; throws when the login failed because the store was
     * unreachable.
     */
    override suspend fun logIn(appUserId: String): Boolean {
        if (revenueCat.currentAppUserId() == appUserId) return true
        log.w("[BILLING] RevenueCat is bound to another user; logging in the signed-in account before purchase")
        val error = revenueCat.logIn(appUserId)
        // The SDK user is re-read instead of trusting the error, so a login that reports an error
        // but did bind still returns true.
        if (revenueCat.currentAppUserId() == appUserId) return true
        // Only an unreachable store throws; any other login failure returns false.
        if (error != null && error.toErrorKind() == PurchaseIssue.STORE_UNREACHABLE) {
            throw PurchaseException2("RevenueCat login: $error")
        }
        return false
    }

    /** Whether the store is bound to the signed-in account *now*, read immediately before the charge. */
    private suspend fun isBoundToSignedInAccount(): Boolean {
        // No signed-in account counts as unbound, so purchase fails with the mismatch message.
        val signedIn = identitySource.signedInAccountId() ?: return false
        return signedIn == revenueCat.currentAppUserId()
    }

    /** Charges [plan] through RevenueCat, by its offering package when one matches, else by the fetched product. */
    override suspend fun startCheckout(plan: BillingPlan, preferBrowser: Boolean): PurchaseStatus {
        return try {
            // Reuses the offering cached by the last catalog or pricing load; loads one only when
            // none is cached.
            val currentOffering = offering ?: loadCurrentOffering()
            val rcPackage = findPackage(currentOffering, plan)
            // productsById is filled only by formatPrices, so without a prior pricing call a
            // plan missing from the offering fails as unavailable.
            val product = productsById[plan.productId]
            // The account check comes first so a mismatch never reaches a charge; then the
            // offering package, then the fetched product.
            when {
                // Re-checked right before the charge.
                !isBoundToSignedInAccount() -> {
                    val failed = PurchaseStatus.Failed(DefaultStrings.format(UiString.PURCHASE_STORE_ACCOUNT_MISMATCH))
                    log.e("[BILLING] the store is no longer bound to the signed-in account at the purchase; nothing charged")
                    failed
                }
                rcPackage != null -> {
                    revenueCat.purchasePackage(currentOffering, rcPackage)
                    PurchaseStatus.Completed
                }
                product == null -> PurchaseStatus.Failed(DefaultStrings.format(UiString.PAYWALL_PLAN_UNAVAILABLE))
                else -> {
                    revenueCat.purchaseProduct(product)
                    PurchaseStatus.Completed
                }
            }
        } catch (canceled: PurchaseException) {
            when {
                // Checked before PAYMENT_PENDING, so a retryable error is always Cancelled
                // whatever its code.
                canceled.isRetryable -> PurchaseStatus.Cancelled
                // Held by the store for approval; not a refusal.
                canceled.errorCode == PurchaseErrorCode.PAYMENT_PENDING -> {
                    log.w("[BILLING] store holds the purchase for approval (payment pending)")
                    PurchaseStatus.Pending
                }
                else -> {
                    val failed = PurchaseStatus.Failed(
                        DefaultStrings.format(canceled.errorCode.toResult(storeType.store), displayName),
                        canceled.errorCode.toErrorKind(),
                    )
                    log.e("[BILLING] store refused the purchase: code=${canceled.errorCode} ${canceled.message}")
                    failed
                }
            }
        } catch (e: Exception) {
            // Coroutine cancellation is rethrown so a cancelled purchase is not reported as a
            // store failure.
            if (e is CancellationException) throw e
            log.e("[BILLING] RevenueCat purchase failed", e)
            PurchaseStatus.Failed(DefaultStrings.format(UiString.PAYWALL_PLAN_UNAVAILABLE))
        }
    }

    /** Asks the store to restore purchases. */
    override suspend fun restore(): ManageOutcome {
        return try {
            revenueCat.restorePurchases()
            ManageOutcome.Done
        } catch (error: PurchaseException) {
            log.e("[BILLING] RevenueCat restore failed: code=${error.errorCode} ${error.message}")
            // A receipt held by another account gets its own store-specific message.
            val message = if (error.errorCode in receiptInUseCodes) {
                // A receipt-in-use code takes precedence over the unreachable check below.
                DefaultStrings.format(otherAccountMessage(storeType.store), displayName)
            } else {
                DefaultStrings.format(UiString.PAYWALL_RESTORE_FAILED, displayName)
            }
            val kind = when {
                error.errorCode in receiptInUseCodes -> PurchaseIssue.OTHER_ACCOUNT
                error.errorCode.toErrorKind() == PurchaseIssue.STORE_UNREACHABLE -> PurchaseIssue.STORE_UNREACHABLE
                else -> PurchaseIssue.GENERAL
            }
            ManageOutcome.Failed(message, kind)
        } catch (e: Exception) {
            // Rethrown for the same reason as in purchase: cancellation must not become a restore
            // failure.
            if (e is CancellationException) throw e
            log.e("[BILLING] RevenueCat restore failed", e)
            ManageOutcome.Failed(DefaultStrings.format(UiString.PAYWALL_RESTORE_FAILED))
        }
    }

    /**
     * Opens the subscription management page resolved for the signed-in account, falling back to
     * [manageUrlProvider] when none is usable.
     */
    override suspend fun resolveEntitlement(): EntitlementState2 {
        val target = fetchManagementState(identitySource)
        val page = when (target) {
            is OfferTarget.Granted -> return EntitlementState2.Granted(target.untilEpochMs)
            // On the Mac App Store a page is only used when isAppleHttpsUrl accepts it.
            is OfferTarget.Page -> target.url.takeUnless {
                storeType == StorePurchaseType.MAC_APP_STORE_IAP && !isAppleHttpsUrl(it)
            }
            // No usable page falls back to manageUrlProvider.
            OfferTarget.Store, OfferTarget.Unreadable -> null
        }
        val url = page ?: manageUrlProvider()
        // Failed only means the URL could not be opened.
        return if (urlOpener(url)) EntitlementState2.Opened else EntitlementState2.Failed
    }

    private suspend fun loadCurrentOffering(): RcOffering {
        val offerings = revenueCat.fetchOfferings()
        // The configured offering wins; a missing or blank ID falls back to the current offering,
        // and neither existing throws.
        val loaded = offeringId?.let { offerings.all[it] } ?: offerings.current
            ?: throw IllegalStateException("RevenueCat offering $offeringId not found")
        // Cached so purchase can use the same offering without fetching again.
        offering = loaded
        return loaded
    }

    private fun findPackage(offering: RcOffering, plan: BillingPlan): RcPackage? {
        // Matches by package identifier when the plan has one, otherwise by base product ID; an
        // ambiguous match resolves to no package.
        val rcPackage = offering.packages.singleOrNull {
            if (plan.packageIdentifier.isNotBlank()) {
                it.identifier == plan.packageIdentifier
            } else {
                baseProductId(it.product.id) == plan.productId
            }
        }
        // Only possible when matched by package identifier; the package is still returned and
        // used.
        if (rcPackage != null && baseProductId(rcPackage.product.id) != plan.productId) {
            log.w("[BILLING] package ${rcPackage.identifier} sells ${rcPackage.product.id} in this store; catalog product is ${plan.productId}")
        }
        return rcPackage
    }

    private companion object {
        const val ANNUAL_PERIOD = "ANNUAL"

        /** A store product ID without its base-plan suffix ("pro:monthly" -> "pro"), the catalog's product ID. */
        fun baseProductId(storeProductId: String): String = storeProductId.substringBefore(':')

        val log = Logger.withTag("RevenueCatStoreGateway")
    }
}
