package com.bravitro.engine.client.billing.purchase

import com.bravitro.engine.api.cost.EntitlementRefreshResponse

/**
 * One result of a purchase step, folded into the [PurchaseState] by [reduce].
 */
sealed interface PurchaseOutcome {
    data object Load : PurchaseOutcome
    data class NotFound(val message: String) : PurchaseOutcome
    data class Choose(val offer: PlanCatalog, val notice: String? = null) : PurchaseOutcome
    data class Select(val productId: String) : PurchaseOutcome
    data class Purchase(val productId: String) : PurchaseOutcome
    data object Restore : PurchaseOutcome
    data object Confirm : PurchaseOutcome
    data object Busy : PurchaseOutcome
    data object Noop : PurchaseOutcome
    data class Checkout(val url: String, val opened: Boolean = true) : PurchaseOutcome
    data class Entitled(val entitlement: EntitlementRefreshResponse) : PurchaseOutcome
    data object Admit : PurchaseOutcome
    data class Pending(val notice: String?) : PurchaseOutcome
    data class StoreUnreachable(val value: Boolean) : PurchaseOutcome
    data class AwaitApproval(val notice: String) : PurchaseOutcome
    data class Settled(val notice: String?) : PurchaseOutcome
    data object Dismiss : PurchaseOutcome
    data object Cancel : PurchaseOutcome
    data class Failure(val problem: PurchaseProblem) : PurchaseOutcome {
        /** A step that threw: [reason], with a way back to the plans when [snapshot] holds them. */
        constructor(reason: String, snapshot: PurchaseState) : this(
            PurchaseProblem(FailureReason.GENERAL, reason, if (snapshot.offer != null) RecoveryAction.CHOOSE_AGAIN else RecoveryAction.RELOAD),
        )
    }
    data class Subscribed(
        val usage: Usage?,
        val topUp: Plan?,
        val notice: String? = null,
        val staleUsage: Boolean = false,
    ) : PurchaseOutcome
}

/**
 * Whether this result ends a run of steps: the shopper has a choice, a page or a problem in front
 * of them, the run was dropped, or they were let in.
 */
internal val PurchaseOutcome.isTerminal: Boolean
    get() = when (this) {
        is PurchaseOutcome.Failure, is PurchaseOutcome.NotFound, is PurchaseOutcome.Choose, is PurchaseOutcome.Checkout,
        is PurchaseOutcome.Pending, is PurchaseOutcome.AwaitApproval, is PurchaseOutcome.Subscribed,
        PurchaseOutcome.Cancel, PurchaseOutcome.Dismiss, PurchaseOutcome.Admit -> true
        else -> false
    }
