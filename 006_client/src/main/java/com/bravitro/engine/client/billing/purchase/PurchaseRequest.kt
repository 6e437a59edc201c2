package com.bravitro.engine.client.billing.purchase

/**
 * Where a purchase stands on the 006 paywall; [reduce] folds each [ResolvedRoute] into the next
 * one. [Offer] is what the buyer is shown, a label the product id picked on it.
 */
sealed interface PurchaseRequest {
    data class Loading(val label: String?) : PurchaseRequest

    /** The offer is shown with [label] picked; [code] is the reason the offer was resolved with. */
    data class Builder(val offer: Offer, val label: String?, val code: String? = null) : PurchaseRequest

    data class Selected(val offer: Offer, val label: String) : PurchaseRequest

    data class Searching(val offer: Offer?) : PurchaseRequest

    data class Failed(
        val offer: Offer?,
        val label: String?,
        val code: String? = null,
        val pinned: Boolean = true,
        val flagged: Boolean = false,
    ) : PurchaseRequest {
        /** The problem the paywall shows: [code] is the failure's text, a [pinned] failure may be tried again. */
        val problem: PurchaseProblem
            get() = PurchaseProblem(FailureReason.GENERAL, code.orEmpty(), if (pinned) RecoveryAction.RETRY else RecoveryAction.RELOAD)
    }

    /** A purchase waiting on the problem or approval [screen] names. */
    data class Pending(
        val screen: ScreenController,
        val offer: Offer?,
        val label: String?,
        val code: String? = null,
        val pinned: Boolean = true,
    ) : PurchaseRequest {
        fun recoveryAction(): PurchaseRecoveryAction = screen.recovery

        /** The problem [screen] names, in the paywall's problem vocabulary (the same names). */
        fun details(): PurchaseProblem = screen.problem()
    }

    /** The checkout of [label] on [offer] is being started. */
    data class Launching(val offer: Offer?, val label: String?) : PurchaseRequest

    /** The server is asked whether the account is entitled (a restore, a purchase being confirmed). */
    data class Verifying(val offer: Offer?, val label: String?) : PurchaseRequest

    /** The purchase is confirmed; [autoContinue] moves on without a tap. */
    data class Confirmed(val autoContinue: Boolean) : PurchaseRequest

    /** A state in which a live subscription is shown; [isRefreshing] while an action runs on it. */
    sealed interface Active : PurchaseRequest {
        val isRefreshing: Boolean
    }

    data class PurchaseOptions(
        val header: String?,
        val footer: String?,
        val busy: Boolean,
        val message: String?,
        val enabled: Boolean,
        val errorText: String? = null,
        val retry: Boolean = false,
        val screen: ScreenController? = null,
        /** The subscriber's usage, the top-up on offer and whether a bought top-up is still unconfirmed. */
        val meter: Usage? = null,
        val topUp: PricedPlan? = null,
        val unconfirmed: Boolean = false,
        /** A checkout page ([errorText] is its link) was opened and waits for the payment. */
        val awaitingCheckout: Boolean = false,
    ) : Active {
        fun isBusy(): Boolean = busy

        override val isRefreshing: Boolean get() = busy

        fun usage(): Usage? = meter

        fun plan(): PricedPlan? = topUp

        fun errorText(): String? = errorText

        fun isPending(): Boolean = awaitingCheckout

        /** A bought top-up the balance does not show yet is checked again instead of bought twice. */
        fun showRecover(): Boolean = unconfirmed

        fun statusNote(): String? = message

        fun details(): PurchaseProblem? = screen?.problem()
    }

    data class Idle(val notice: String? = null, val dismissed: Boolean = false) : PurchaseRequest
}

/** What the buyer is told about a purchase that did not go through, and the way back. */
data class ScreenController(val issue: PurchaseIssue, val message: String, val recovery: PurchaseRecoveryAction) {
    /** The same problem under the 005 names (the kinds and recoveries share their names). */
    fun problem(): PurchaseProblem = PurchaseProblem(
        FailureReason.entries.firstOrNull { it.name == issue.name } ?: FailureReason.GENERAL,
        message,
        RecoveryAction.valueOf(recovery.name),
    )
}
