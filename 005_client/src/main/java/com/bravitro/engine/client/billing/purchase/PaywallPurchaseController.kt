package com.bravitro.engine.client.billing.purchase

import com.bravitro.engine.client.platform.openExternal
import com.bravitro.engine.client.strings.UiText
import kotlinx.collections.immutable.toImmutableList
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

/**
 * The paywall's [PurchaseController] over a [PaywallViewModel]: the screen's actions run the view
 * model's, the screen reads its state through [toRequest], and [state] holds the buyer's consent to
 * the immediate supply, asked on a web checkout only and not given until the buyer ticks it. A review board hands the state it draws as
 * [shown]. Nothing here grants access: only the server's answer, through the view model, does.
 */
class PaywallPurchaseController(
    private val model: PaywallViewModel,
    private val shown: PurchaseState? = null,
) : PurchaseController {
    override val content: StorePurchaseType = model.storeType()

    private val consent = MutableStateFlow(
        content.takeIf { it.store == PurchaseStore.WEB_CHECKOUT }?.let { WithdrawalConsent(model.appName()) },
    )

    override val state: StateFlow<WithdrawalConsent?> = consent.asStateFlow()

    override val status: PurchaseState get() = shown ?: model.state.value

    override fun open() = model.reload()

    /** The way back the current state names: ask the server again, reload, or return to the plans. */
    override fun retry() {
        val current = model.state.value
        val recovery = (current as? PurchaseState.Failed)?.problem?.recovery
        when {
            recovery == RecoveryAction.CHECK_APPROVAL -> model.checkApproval()
            recovery == RecoveryAction.CHECK_AGAIN || current is PurchaseState.Confirming -> model.restore()
            current is PurchaseState.Subscribed -> model.refresh()
            current.offer != null -> model.dismiss()
            else -> model.reload()
        }
    }

    /** The server's answer for the account: granted while it is active (no end date is given). */
    override suspend fun checkEntitlement(): EntitlementState2 =
        if (model.api.fetchEntitlements().active) EntitlementState2.Granted(null) else EntitlementState2.Failed

    /** Asks the server again; an account it counts as entitled is let in by the view model. */
    override suspend fun refreshEntitlements() = model.restore()

    override fun close() = model.dismiss()

    override fun isBusy(): Boolean = model.pendingDeferred?.isActive == true

    override fun setLoading(isLoading: Boolean) {}

    override fun purchase(productId: String) {
        model.select(productId)
        model.subscribe()
    }

    override fun restorePurchases() = model.restore()

    override fun dismiss() = model.dismiss()

    override fun select(productId: String) = model.select(productId)

    override fun buy() = model.subscribe()

    override fun topUp() = model.topUp()

    override fun reopenCheckout() {
        val url = when (val current = model.state.value) {
            is PurchaseState.Confirming -> current.checkoutUrl
            is PurchaseState.Subscribed -> current.checkoutUrl
            is PurchaseState.Failed -> current.checkoutUrl
            else -> null
        }
        url?.let(::openExternal)
    }

    override fun consentToImmediateSupply(given: Boolean) = consent.update { it?.copy(given = given) }

    /** Opens the page the server names for managing the subscription; elsewhere it is managed in the store. */
    override suspend fun changePlan(): ManageOutcome = when (val target = fetchManagementState(model.api)) {
        is OfferTarget.Page ->
            if (openExternal(target.url)) ManageOutcome.Done else ManageOutcome.Failed(model.reasons().from(UiText.PURCHASE_LINK_FAILED))
        else -> ManageOutcome.Failed(model.reasons().from(UiText.MANAGE_SUBSCRIPTION_ELSEWHERE), PurchaseIssue.NOT_SOLD_HERE)
    }
}

/**
 * The view model's state as the paywall reads it: the plans as an offer with the picked plan, a
 * checkout or a restore under way, a checkout page or a problem that waits on a check or a choice
 * (Pending), a confirmed purchase (Idle: the way on), a subscriber's usage (PurchaseOptions).
 */
internal fun PurchaseState.toRequest(): PurchaseRequest = when (this) {
    is PurchaseState.Loading -> PurchaseRequest.Loading(keptSelection)
    is PurchaseState.Choosing -> PurchaseRequest.Builder(offer.toOffer(), selectedProductId, notice)
    is PurchaseState.Purchasing -> PurchaseRequest.Launching(offer.toOffer(), productId)
    is PurchaseState.Restoring -> PurchaseRequest.Verifying(offer?.toOffer(), null)
    is PurchaseState.Checking -> PurchaseRequest.Verifying(null, null)
    is PurchaseState.Confirming -> if (checkoutUrl == null) {
        PurchaseRequest.Verifying(offer?.toOffer(), productId)
    } else {
        PurchaseRequest.Pending(
            ScreenController(PurchaseIssue.NOT_CONFIRMED, "", PurchaseRecoveryAction.CHECK_AGAIN),
            offer?.toOffer(),
            productId,
        )
    }
    is PurchaseState.Confirmed -> PurchaseRequest.Idle()
    is PurchaseState.Failed -> PurchaseRequest.Pending(problem.toScreen(), offer?.toOffer(), productId)
    is PurchaseState.Subscribed -> PurchaseRequest.PurchaseOptions(
        header = null,
        footer = null,
        busy = busy,
        message = notice,
        enabled = !busy,
        errorText = checkoutUrl,
        screen = problem?.toScreen(),
        meter = usage,
        topUp = topUp?.let { PricedPlan(it.plan, it.price) },
        unconfirmed = topUpUnconfirmed,
        awaitingCheckout = checkoutUrl != null,
    )
}

private fun PlanCatalog.toOffer(): Offer =
    Offer(plans.map { PricedPlan(it.plan, it.price) }.toImmutableList(), recommendedProductId)

private fun PurchaseProblem.toScreen(): ScreenController = ScreenController(
    PurchaseIssue.entries.firstOrNull { it.name == kind.name } ?: PurchaseIssue.GENERAL,
    reason,
    PurchaseRecoveryAction.valueOf(recovery.name),
)
