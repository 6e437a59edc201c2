package com.bravitro.engine.client.billing.purchase

import co.touchlab.kermit.Logger
import com.bravitro.engine.api.cost.BillingOfferStatus
import com.bravitro.engine.api.cost.BillingPlan
import com.bravitro.engine.client.strings.StringResolver
import com.bravitro.engine.client.strings.UiText
import java.util.concurrent.atomic.AtomicReference
import kotlinx.collections.immutable.toImmutableList
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/**
 * The purchase view model behind the paywall: loads the offer from [catalog], hands the chosen
 * plan to the store bridge [storeOffers] (the web checkout opens the server's checkout URL and
 * grants nothing by itself), and asks the server through [billing] whether the account is now
 * entitled. An action is a run of [PurchaseStep]s (OwnerCheckLambda): each result is folded into
 * [state] by [reduce] until one ends the run, and a result that arrives under another signed-in
 * owner is dropped. Only a server answer that is active admits, and it is handed on through
 * [PurchaseBackend.onEntitlementRefreshed] with the access token the check ran under.
 */
class PaywallViewModel internal constructor(
    internal val api: PurchaseBackend,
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

    /**
     * The step in flight; while it is active a new action is not started. It completes before its
     * result shows, so an action taken on that state is not dropped.
     */
    @Volatile
    internal var pendingDeferred: Deferred<PurchaseOutcome>? = null

    /** The access token the running action belongs to. */
    @Volatile
    private var owner: String? = null

    /** The account whose usage was read last: a top-up is held under it. */
    @Volatile
    private var usageAccount: String? = null

    /** The writer's catalog shows the renewal copy instead of the auto-renew disclosure. */
    fun isRenewal(): Boolean = isPremium

    fun isSignedIn(): Boolean = api.getAccessToken() != null

    /** Loads the offer again; an account the server already counts as subscribed is confirmed. */
    fun reload() = start(null, step("loadOffer", LoadOfferRef(this)))

    fun select(productId: String) = record(PurchaseOutcome.Select(productId))

    /** Checks out the selected plan through the store bridge, then asks the server and enters. */
    fun subscribe() = start(
        null,
        step("chooseProduct", ChooseProductRef(this)),
        step("ensureStoreIdentity", EnsureStoreIdentityRef(this)),
        step("purchase", PurchaseRef(this)),
        step("confirmPurchase", ConfirmPurchaseRef(this)),
        step("enterApp", EnterAppRef(this)),
    )

    /** Asks the server whether a purchase made elsewhere (or a finished checkout) entitles the account. */
    fun restore() = start(
        PurchaseOutcome.Restore,
        step("restoreFromStore", RestoreFromStoreRef(this)),
        step("confirmRestore", ConfirmRestoreRef(this)),
        step("enterApp", EnterAppRef(this)),
    )

    /** Asks again about a purchase that waited for approval. */
    fun checkApproval() = start(null, step("confirmApproval", ConfirmApprovalRef(this)), step("enterApp", EnterAppRef(this)))

    fun dismiss() = record(PurchaseOutcome.Dismiss)

    /** Buys the top-up on offer to a subscriber. */
    fun topUp() = start(null, step("purchaseTopUp", PurchaseTopUpRef(this)))

    /** Reads a subscriber's usage and the top-up on offer again. */
    fun refresh() = start(null, step("refreshUsage", RefreshUsageRef(this)))

    /** Where this build sells (the paywall's wording follows it) and the product being bought. */
    internal fun storeType(): StorePurchaseType = storeOffers.store

    internal fun appName(): String = displayName

    internal fun record(outcome: PurchaseOutcome) {
        mutableState.value = reduce(mutableState.value, outcome)
    }

    /** Folds a step's result into the state. */
    internal fun recordOutcome(outcome: PurchaseOutcome) = record(outcome)

    internal fun rememberOwner(token: String?) {
        owner = token
    }

    /** Runs one step on the view model's scope; its failure becomes a Failure outcome. */
    internal suspend fun runStep(step: PurchaseStep): PurchaseOutcome {
        val running = scope.async(block = RunStepLambda(step, this))
        pendingDeferred = running
        return coroutineScope(AwaitDeferredLambda(running))
    }

    internal fun reasons() = Reasons(stringResolver)

    /** The state a failed step leaves behind: its catalog tells the way back. */
    internal fun stateSnapshot(state: PurchaseState): PurchaseState = state

    private fun step(name: String, action: suspend () -> PurchaseOutcome) = PurchaseStep(name, null, null, action)

    private fun start(outcome: PurchaseOutcome?, vararg steps: PurchaseStep) {
        synchronized(this) {
            if (pendingDeferred?.isActive == true) return
            // Claimed until the first step takes its place.
            pendingDeferred = CompletableDeferred()
        }
        val token = api.getAccessToken()
        owner = token
        scope.launch(block = OwnerCheckLambda(outcome, this, steps.toList(), AtomicReference(token)))
    }

    internal suspend fun loadOffer(): PurchaseOutcome {
        record(PurchaseOutcome.Load)
        val response = catalog.fetchCatalog()
        if (response.status == BillingOfferStatus.SUBSCRIBED) return confirm(FailureReason.NOTHING_FOUND, UiText.PAYWALL_NO_SUBSCRIPTION_FOUND)
        if (response.plans.isEmpty()) {
            return PurchaseOutcome.NotFound(response.message ?: text(UiText.PURCHASE_OFFER_UNAVAILABLE))
        }
        val prices = storeOffers.formatPrices(response.plans)
        val plans = response.plans.map { Plan(it, prices[it.productId].orEmpty()) }
        return PurchaseOutcome.Choose(PlanCatalog(plans.toImmutableList(), response.recommendedProductId))
    }

    /** The selected plan is the one to buy. */
    internal suspend fun chooseProduct(): PurchaseOutcome =
        state.value.selection?.let { PurchaseOutcome.Purchase(it) } ?: PurchaseOutcome.Cancel

    /** The store sells to the signed-in account only: without one there is nothing to buy for. */
    internal suspend fun ensureStoreIdentity(): PurchaseOutcome {
        val accountId = api.signedInAccountId()
        return when {
            api.getAccessToken() == null || accountId == null ->
                PurchaseOutcome.Failure(problem(FailureReason.GENERAL, text(UiText.PURCHASE_SIGNED_OUT), RecoveryAction.RELOAD))
            // The store charges the account it is bound to: it is bound to the signed-in one first.
            storeOffers.logIn(accountId) -> PurchaseOutcome.Noop
            else -> PurchaseOutcome.Failure(problem(FailureReason.OTHER_ACCOUNT, text(UiText.PURCHASE_STORE_ACCOUNT_MISMATCH), RecoveryAction.RETRY))
        }
    }

    internal suspend fun purchase(): PurchaseOutcome {
        val plan = state.value.offer?.find(state.value.selection)?.plan ?: return PurchaseOutcome.Cancel
        return checkout(plan, RecoveryAction.CHOOSE_AGAIN)
    }

    /** A purchase the store completed counts once the server confirms it. */
    internal suspend fun confirmPurchase(): PurchaseOutcome = confirm(FailureReason.NOT_CONFIRMED, UiText.PURCHASE_NOT_CONFIRMED)

    /** The store's restore; the server is asked next. */
    internal suspend fun restoreFromStore(): PurchaseOutcome = when (val restored = storeOffers.restore()) {
        ManageOutcome.Done -> PurchaseOutcome.Confirm
        is ManageOutcome.Failed -> PurchaseOutcome.Failure(problem(failureOf(restored.kind.name), restored.message, RecoveryAction.RETRY))
    }

    internal suspend fun confirmRestore(): PurchaseOutcome = confirm(FailureReason.NOTHING_FOUND, UiText.PAYWALL_NO_SUBSCRIPTION_FOUND)

    /** A purchase waiting for approval stays waiting until the server confirms it. */
    internal suspend fun confirmApproval(): PurchaseOutcome = when (val outcome = confirmPurchase()) {
        is PurchaseOutcome.Failure -> PurchaseOutcome.AwaitApproval(text(UiText.PURCHASE_AWAITING_APPROVAL))
        else -> outcome
    }

    /** A confirmed purchase lets the shopper in. */
    internal suspend fun enterApp(): PurchaseOutcome = PurchaseOutcome.Admit

    /** A subscriber's usage and the top-up on offer; a top-up still held marks the usage stale. */
    internal suspend fun refreshUsage(): PurchaseOutcome {
        val status = api.fetchBudgetStatus()
        usageAccount = status.operatorId
        val topUp = catalog.fetchCatalog().topUp?.let { Plan(it, storeOffers.formatPrices(listOf(it))[it.productId].orEmpty()) }
        return PurchaseOutcome.Subscribed(
            usage = status.takeIf { it.subscriptionPeriod }?.let(::toBudgetUi),
            topUp = topUp,
            staleUsage = topUpHolds.isHoldCurrent(status.operatorId, status.remainingUsd),
        )
    }

    /** Buys the top-up on offer; it is held until the store or the balance accounts for it. */
    internal suspend fun purchaseTopUp(): PurchaseOutcome {
        val subscribed = state.value as? PurchaseState.Subscribed
        val plan = subscribed?.topUp?.plan ?: return PurchaseOutcome.Cancel
        usageAccount?.let { topUpHolds.hold(it, subscribed.usage?.remainingUsd) }
        return checkout(plan, RecoveryAction.RETRY)
    }

    private suspend fun checkout(plan: BillingPlan, recovery: RecoveryAction): PurchaseOutcome =
        when (val status = storeOffers.startCheckout(plan, preferBrowser = true)) {
            // The checkout page is open; the account is entitled only once the server says so.
            is PurchaseStatus.InBrowser -> PurchaseOutcome.Checkout(status.url, status.opened)
            is PurchaseStatus.Failed -> PurchaseOutcome.Failure(problem(failureOf(status.kind.name), status.message, recovery))
            PurchaseStatus.Pending -> PurchaseOutcome.Pending(text(UiText.CHECKOUT_AWAITING_PAYMENT))
            PurchaseStatus.Cancelled -> PurchaseOutcome.Cancel
            PurchaseStatus.Completed -> PurchaseOutcome.Confirm
        }

    private suspend fun confirm(missing: FailureReason, missingText: UiText): PurchaseOutcome {
        record(PurchaseOutcome.Confirm)
        val token = owner ?: api.getAccessToken()
            ?: return PurchaseOutcome.Failure(problem(FailureReason.GENERAL, text(UiText.PURCHASE_SIGNED_OUT), RecoveryAction.RELOAD))
        val refresh = api.fetchEntitlements()
        // A result that arrives after a sign-out or a switch of account is dropped.
        if (api.isSessionStale(token)) return PurchaseOutcome.Cancel
        if (!refresh.active) return PurchaseOutcome.Failure(problem(missing, text(missingText), RecoveryAction.CHECK_AGAIN))
        api.onEntitlementRefreshed(refresh, token)
        return PurchaseOutcome.Entitled(refresh)
    }

    private fun failureOf(name: String) = FailureReason.entries.firstOrNull { it.name == name } ?: FailureReason.GENERAL

    private fun problem(kind: FailureReason, reason: String, recovery: RecoveryAction) = PurchaseProblem(kind, reason, recovery)

    private fun text(key: UiText): String = stringResolver.resolve(key)

    /** The texts a failed step reports. */
    internal class Reasons(private val strings: StringResolver) {
        fun from(key: UiText): String = strings.resolve(key)
    }

    internal companion object {
        private val log = Logger.withTag("PaywallViewModel")

        fun logs() = this

        fun logger(): Logger = log
    }
}
