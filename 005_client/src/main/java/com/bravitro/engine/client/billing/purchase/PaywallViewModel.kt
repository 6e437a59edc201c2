package com.bravitro.engine.client.billing.purchase

import com.bravitro.engine.api.cost.BillingOfferStatus
import com.bravitro.engine.client.strings.StringResolver
import com.bravitro.engine.client.strings.UiText
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.collections.immutable.toImmutableList
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/**
 * The purchase view model behind the paywall: loads the offer from [catalog], hands the chosen
 * plan to the store bridge [storeOffers] (the web checkout opens the server's checkout URL and
 * grants nothing by itself), and asks the server through [billing] whether the account is now
 * entitled. Every step is folded into [state] by [reduce]; only a server answer that is active
 * admits, and it is handed on through [PurchaseBackend.onEntitlementRefreshed] with the access
 * token the check ran under.
 */
class PaywallViewModel internal constructor(
    private val billing: PurchaseBackend,
    private val storeOffers: PurchaseGateway,
    private val catalog: CatalogSource,
    private val scope: CoroutineScope,
    private val stringResolver: StringResolver,
    private val hasSubscription: Boolean,
    private val isPremium: Boolean,
    private val displayName: String,
    private val topUpHolds: TopUpHolds,
) {
    private val mutableState = MutableStateFlow<PurchaseState>(PurchaseState.Loading())

    /** Where the purchase journey stands; the screen renders from it. */
    val state: StateFlow<PurchaseState> = mutableState.asStateFlow()

    /** Set while a step runs; a new step is not started meanwhile. */
    private val running = AtomicBoolean(false)

    /** The writer's catalog shows the renewal copy instead of the auto-renew disclosure. */
    fun isRenewal(): Boolean = isPremium

    fun isSignedIn(): Boolean = billing.getAccessToken() != null

    /** Loads the offer again; an account the server already counts as subscribed is confirmed. */
    fun reload() = run { loadOffer() }

    fun select(productId: String) = record(PurchaseOutcome.Select(productId))

    /** Checks out the selected plan through the store bridge. */
    fun purchase() {
        val productId = state.value.selection ?: return
        run {
            record(PurchaseOutcome.Purchase(productId))
            checkout(productId)
        }
    }

    /** Asks the server whether a purchase made elsewhere (or a finished checkout) entitles the account. */
    fun restore() = run {
        record(PurchaseOutcome.Restore)
        confirm()
    }

    fun dismiss() = record(PurchaseOutcome.Dismiss)

    internal fun record(outcome: PurchaseOutcome) {
        mutableState.value = reduce(mutableState.value, outcome)
    }

    private fun run(step: suspend () -> PurchaseOutcome) {
        if (!running.compareAndSet(false, true)) return
        scope.launch {
            val outcome = try {
                step()
            } catch (e: CancellationException) {
                running.set(false)
                throw e
            } catch (e: Exception) {
                PurchaseOutcome.Failure(problem(FailureReason.GENERAL, e.message ?: text(UiText.PURCHASE_STEP_FAILED), RecoveryAction.RETRY))
            }
            // Released before the last outcome shows, so an action taken on it is not dropped.
            running.set(false)
            record(outcome)
        }
    }

    internal suspend fun loadOffer(): PurchaseOutcome {
        record(PurchaseOutcome.Load)
        val response = catalog.fetchCatalog()
        if (response.status == BillingOfferStatus.SUBSCRIBED) return confirm()
        if (response.plans.isEmpty()) {
            return PurchaseOutcome.NotFound(response.message ?: text(UiText.PURCHASE_OFFER_UNAVAILABLE))
        }
        val prices = storeOffers.formatPrices(response.plans)
        val plans = response.plans.map { Plan(it, prices[it.productId].orEmpty()) }
        return PurchaseOutcome.Choose(PlanCatalog(plans.toImmutableList(), response.recommendedProductId))
    }

    private suspend fun checkout(productId: String): PurchaseOutcome {
        val plan = state.value.offer?.find(productId)?.plan ?: return PurchaseOutcome.Cancel
        return when (val status = storeOffers.startCheckout(plan, preferBrowser = true)) {
            // The checkout page is open; the account is entitled only once the server says so.
            is PurchaseStatus.InBrowser -> PurchaseOutcome.Checkout(status.url)
            is PurchaseStatus.Failed -> PurchaseOutcome.Failure(
                problem(FailureReason.entries.firstOrNull { it.name == status.kind.name } ?: FailureReason.GENERAL, status.message, RecoveryAction.CHOOSE_AGAIN),
            )
            PurchaseStatus.Pending -> PurchaseOutcome.Pending(text(UiText.CHECKOUT_AWAITING_PAYMENT))
            PurchaseStatus.Cancelled -> PurchaseOutcome.Cancel
            PurchaseStatus.Completed -> confirm()
        }
    }

    private suspend fun confirm(): PurchaseOutcome {
        record(PurchaseOutcome.Confirm)
        val token = billing.getAccessToken()
            ?: return PurchaseOutcome.Failure(problem(FailureReason.GENERAL, text(UiText.PURCHASE_SIGNED_OUT), RecoveryAction.RELOAD))
        val refresh = billing.fetchEntitlements()
        // A result that arrives after a sign-out or a switch of account is dropped.
        if (billing.isSessionStale(token)) return PurchaseOutcome.Cancel
        if (!refresh.active) {
            return PurchaseOutcome.Failure(problem(FailureReason.NOTHING_FOUND, text(UiText.PAYWALL_NO_SUBSCRIPTION_FOUND), RecoveryAction.CHECK_AGAIN))
        }
        billing.onEntitlementRefreshed(refresh, token)
        return PurchaseOutcome.Entitled(refresh)
    }

    private fun problem(kind: FailureReason, reason: String, recovery: RecoveryAction) = PurchaseProblem(kind, reason, recovery)

    private fun text(key: UiText): String = stringResolver.resolve(key)
}
