/*
 * Computes the purchase screen's next state from the current state and one outcome, without
 * running any work or storing anything itself. The two extension properties pull the held catalog
 * and the picked product out of whichever state carries them, so `reduce` can pass both into the
 * next state, such as Loading, Failed or Confirming. For several outcomes a Subscribed state is
 * copied with new busy, notice, problem or top-up fields rather than replaced. Outcomes that don't
 * apply to the current state often return it unchanged.
 */
package com.bravitro.engine.client.billing.purchase

/** The catalog this state is looking at, when it holds one. */
internal val PurchaseState.offer: PlanCatalog?
    get() = when (this) {
        is PurchaseState.Choosing -> offer
        is PurchaseState.Purchasing -> offer
        is PurchaseState.Restoring -> offer
        is PurchaseState.Confirming -> offer
        is PurchaseState.Failed -> offer
        else -> null
    }

/** The product the shopper picked, when the current state is still holding one. */
internal val PurchaseState.selection: String?
    get() = when (this) {
        is PurchaseState.Loading -> keptSelection
        is PurchaseState.Choosing -> selectedProductId
        is PurchaseState.Purchasing -> productId
        is PurchaseState.Confirming -> productId
        is PurchaseState.Failed -> productId
        else -> null
    }

/**
 * Folds one [outcome] into the [current] state and returns the next one.
 */
internal fun reduce(current: PurchaseState, outcome: PurchaseOutcome): PurchaseState {
    // Both values are read before branching so that any branch can carry them forward; each is
    // null when the current state is not one the properties above list, for example Loading for
    // the catalog.
    val held = current.offer
    val kept = current.selection
    return when (outcome) {
        // Loading drops the catalog but keeps the selection, so a later Choose can restore it: a
        // kept "p2" survives only if the new catalog finds "p2", otherwise the catalog's default
        // is picked.
        PurchaseOutcome.Load -> PurchaseState.Loading(keptSelection = kept)

        is PurchaseOutcome.NotFound -> PurchaseState.Failed(
            problem = PurchaseProblem(
                FailureReason.NOTHING_FOUND,
                outcome.message,
                if (held != null) RecoveryAction.CHOOSE_AGAIN else RecoveryAction.RELOAD,
            ),
            offer = held,
            productId = kept,
        )

        is PurchaseOutcome.Choose -> PurchaseState.Choosing(
            offer = outcome.offer,
            selectedProductId = kept?.takeIf { outcome.offer.find(it) != null } ?: outcome.offer.defaultProductId,
            notice = outcome.notice,
        )

        is PurchaseOutcome.Select -> when {
            // An unknown product id, or having no catalog at all, leaves the state as it is; only
            // Choosing takes a new pick, and taking one clears its notice.
            held?.find(outcome.productId) == null -> current
            current is PurchaseState.Choosing -> current.copy(selectedProductId = outcome.productId, notice = null)
            else -> current
        }

        is PurchaseOutcome.Purchase -> held?.let { PurchaseState.Purchasing(it, outcome.productId) } ?: current

        // Restoring keeps the catalog but not the selection.
        PurchaseOutcome.Restore -> PurchaseState.Restoring(offer = held)

        // Coming from Failed, the checkout URL is carried into Confirming so the same link stays
        // available; from any other non-subscriber state it is null.
        PurchaseOutcome.Confirm -> when {
            current is PurchaseState.Subscribed -> current.copy(busy = true, notice = null)
            else -> PurchaseState.Confirming(
                offer = held,
                productId = kept,
                checkoutUrl = (current as? PurchaseState.Failed)?.checkoutUrl,
            )
        }

        // A live membership is marked as working; anything else stays as it is.
        PurchaseOutcome.Busy -> (current as? PurchaseState.Subscribed)?.copy(busy = true, notice = null) ?: current

        PurchaseOutcome.Noop -> current

        is PurchaseOutcome.Checkout -> when {
            // A subscriber records the URL and clears the top-up flag; anyone else moves to
            // Confirming and keeps whether the checkout was opened.
            current is PurchaseState.Subscribed -> current.copy(checkoutUrl = outcome.url, topUpUnconfirmed = false)
            else -> PurchaseState.Confirming(offer = held, productId = kept, checkoutUrl = outcome.url, checkoutOpened = outcome.opened)
        }

        is PurchaseOutcome.Entitled -> PurchaseState.Confirmed(entitlement = outcome.entitlement)
        // Only a Confirmed state can be admitted; every other state ignores this outcome.
        PurchaseOutcome.Admit -> when (current) {
            is PurchaseState.Confirmed -> current.copy(admitted = true)
            else -> current
        }

        is PurchaseOutcome.Pending -> when {
            // A non-subscriber's Confirming carries no checkout URL here, so any URL held before
            // is dropped.
            current is PurchaseState.Subscribed -> current.copy(busy = true, notice = outcome.notice, topUpUnconfirmed = true)
            else -> PurchaseState.Confirming(offer = held, productId = kept)
        }

        is PurchaseOutcome.StoreUnreachable -> when (current) {
            is PurchaseState.Confirming -> current.copy(storeUnreachable = outcome.value)
            else -> current
        }

        is PurchaseOutcome.AwaitApproval -> when {
            // A subscriber is no longer busy but stays marked unconfirmed; others fail with
            // CHECK_APPROVAL as the offered next step.
            current is PurchaseState.Subscribed -> current.copy(busy = false, notice = outcome.notice, topUpUnconfirmed = true)
            else -> PurchaseState.Failed(
                problem = PurchaseProblem(FailureReason.AWAITING_APPROVAL, outcome.notice, RecoveryAction.CHECK_APPROVAL),
                offer = held,
                productId = kept,
            )
        }

        is PurchaseOutcome.Settled -> when (current) {
            is PurchaseState.Subscribed -> current.copy(busy = false, notice = outcome.notice, topUpUnconfirmed = true)
            else -> current
        }

        // Clears a subscriber's problem; anyone else goes back to the plan list when a catalog is held.
        PurchaseOutcome.Dismiss -> when {
            // Busy and notice are left as they were; only the problem goes.
            current is PurchaseState.Subscribed -> current.copy(problem = null)
            // The kept id is used as is, without the catalog lookup that Choose does; with no kept
            // id the catalog's default is picked.
            held != null -> PurchaseState.Choosing(
                offer = held,
                selectedProductId = kept ?: held.defaultProductId,
            )
            else -> current
        }

        // A cancel lands on the plan list when a catalog is held.
        PurchaseOutcome.Cancel -> when {
            // Cancelling only clears busy for a subscriber, leaving its notice and problem in
            // place.
            current is PurchaseState.Subscribed -> current.copy(busy = false)
            held != null -> PurchaseState.Choosing(
                offer = held,
                selectedProductId = kept ?: held.defaultProductId,
            )
            else -> current
        }

        is PurchaseOutcome.Failure -> when {
            // A subscriber keeps the content on screen and only carries the problem.
            current is PurchaseState.Subscribed -> current.copy(busy = false, problem = outcome.problem)
            else -> PurchaseState.Failed(
                problem = outcome.problem,
                offer = held,
                productId = kept,
                checkoutUrl = (current as? PurchaseState.Confirming)?.checkoutUrl,
            )
        }

        is PurchaseOutcome.Subscribed -> PurchaseState.Subscribed(
            usage = outcome.usage,
            topUp = outcome.topUp,
            busy = false,
            notice = outcome.notice,
            topUpUnconfirmed = outcome.staleUsage,
        )
    }
}
