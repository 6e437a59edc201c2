/*
 * Derives the next purchase screen state from the current state and one resolved event, as a pure
 * function with no shared state. The two lookups pull the offer and the selected label out of
 * whichever request variants carry them, so reduce can carry both across transitions without
 * matching every variant itself. PurchaseOptions is usually updated in place by copy, while other
 * states are mostly replaced by a new variant built from the carried offer and label.
 */
package com.bravitro.engine.client.billing.purchase

/**
 * The seven listed variants yield their offer; Loading, PurchaseOptions, Idle and any other
 * variant fall to the else branch and yield null.
 */
internal fun PurchaseRequest.findSelection(): Offer? =
    when (this) {
        is PurchaseRequest.Builder -> offer
        is PurchaseRequest.Selected -> offer
        is PurchaseRequest.Searching -> offer
        is PurchaseRequest.Failed -> offer
        is PurchaseRequest.Pending -> offer
        is PurchaseRequest.Launching -> offer
        is PurchaseRequest.Verifying -> offer
        else -> null
    }

/**
 * Searching is not listed, so a Searching state yields null here even though it can hold an offer.
 */
internal fun PurchaseRequest.findLabel(): String? =
    when (this) {
        is PurchaseRequest.Loading -> label
        is PurchaseRequest.Builder -> label
        is PurchaseRequest.Selected -> label
        is PurchaseRequest.Failed -> label
        is PurchaseRequest.Pending -> label
        is PurchaseRequest.Launching -> label
        is PurchaseRequest.Verifying -> label
        else -> null
    }

// Computes the next purchase state for an incoming event.
internal fun reduce(request: PurchaseRequest, event: ResolvedRoute): PurchaseRequest =
    when (event) {
        // The new Loading state keeps only the label; any offer is dropped until a Resolved event
        // supplies one.
        ResolvedRoute.Begin -> PurchaseRequest.Loading(request.findLabel())
        is ResolvedRoute.Resolved -> {
            // The old label survives only if the new offer still has a plan for it; for example,
            // label "a" with no plan "a" in the new offer becomes null.
            val preserved = request.findLabel()?.takeIf { event.offer.findPlan(it) != null }
            // When no label was preserved, the offer's own selectedProductId becomes the label.
            PurchaseRequest.Builder(event.offer, preserved ?: event.offer.selectedProductId(), event.code)
        }
        is ResolvedRoute.Options -> PurchaseRequest.PurchaseOptions(event.header, event.footer, false, event.message, enabled = event.enabled)
        is ResolvedRoute.Label -> if (request is PurchaseRequest.Builder && request.offer.findPlan(event.label) != null) request.copy(label = event.label, code = null) else request
        is ResolvedRoute.Choose -> request.findSelection()?.let { PurchaseRequest.Selected(it, event.label) } ?: request
        // Searching keeps the offer but not the label, so a later findLabel on it returns null.
        ResolvedRoute.Search -> PurchaseRequest.Searching(request.findSelection())
        is ResolvedRoute.Load -> when (request) {
            is PurchaseRequest.PurchaseOptions -> request.copy(busy = true, message = null)
            else -> PurchaseRequest.Failed(request.findSelection(), request.findLabel(), (request as? PurchaseRequest.Pending)?.code, (request as? PurchaseRequest.Pending)?.pinned ?: true)
        }
        is ResolvedRoute.Toggle -> (request as? PurchaseRequest.PurchaseOptions)?.copy(busy = true, message = null) ?: request
        // Noop returns the same instance, so callers comparing by identity see no change.
        ResolvedRoute.Noop -> request
        is ResolvedRoute.Flag -> when (request) {
            is PurchaseRequest.Failed -> request.copy(flagged = event.value)
            is PurchaseRequest.PurchaseOptions -> request.copy(retry = event.value)
            is PurchaseRequest.Pending -> request.copy(pinned = event.value)
            else -> request
        }
        is ResolvedRoute.Failure -> when (request) {
            is PurchaseRequest.PurchaseOptions -> request.copy(errorText = event.message, retry = event.retry, enabled = false)
            else -> PurchaseRequest.Failed(request.findSelection(), request.findLabel(), event.message, event.retry)
        }
        is ResolvedRoute.Approve -> when (request) {
            is PurchaseRequest.PurchaseOptions -> request.copy(busy = true, message = event.message, enabled = true)
            else -> PurchaseRequest.Failed(request.findSelection(), request.findLabel())
        }
        is ResolvedRoute.Await -> when (request) {
            is PurchaseRequest.PurchaseOptions -> request.copy(busy = false, message = event.message, enabled = true)
            else -> PurchaseRequest.Pending(ScreenController(PurchaseIssue.AWAITING_APPROVAL, event.message, PurchaseRecoveryAction.CHECK_APPROVAL), request.findSelection(), request.findLabel())
        }
        is ResolvedRoute.Confirm -> (request as? PurchaseRequest.PurchaseOptions)?.copy(busy = false, message = event.message, enabled = true) ?: request
        is ResolvedRoute.Pin -> (request as? PurchaseRequest.Failed)?.copy(pinned = event.pinned) ?: request
        is ResolvedRoute.Notice -> PurchaseRequest.Idle(notice = event.text)
        // Only an Idle state is marked dismissed; every other state passes through unchanged.
        ResolvedRoute.Dismiss -> (request as? PurchaseRequest.Idle)?.copy(dismissed = true) ?: request
        // PurchaseOptions drops its screen; other states rebuild a fresh Builder from the carried
        // offer and label, falling back to selectedProductId, or stay unchanged when no offer is
        // carried.
        ResolvedRoute.Retry -> when (request) {
            is PurchaseRequest.PurchaseOptions -> request.copy(screen = null)
            else -> request.findSelection()?.let { offer -> PurchaseRequest.Builder(offer, request.findLabel() ?: offer.selectedProductId()) } ?: request
        }
        // Same rebuild as Retry, except PurchaseOptions clears busy instead of its screen.
        ResolvedRoute.Refresh -> when (request) {
            is PurchaseRequest.PurchaseOptions -> request.copy(busy = false)
            else -> request.findSelection()?.let { offer -> PurchaseRequest.Builder(offer, request.findLabel() ?: offer.selectedProductId()) } ?: request
        }
        is ResolvedRoute.Empty -> PurchaseRequest.Pending(ScreenController(PurchaseIssue.NOTHING_FOUND, event.message, if (request.findSelection() != null) PurchaseRecoveryAction.CHOOSE_AGAIN else PurchaseRecoveryAction.RELOAD), request.findSelection(), request.findLabel())
        is ResolvedRoute.Show -> when (request) {
            is PurchaseRequest.PurchaseOptions -> request.copy(busy = false, screen = event.screen)
            else -> PurchaseRequest.Pending(event.screen, request.findSelection(), request.findLabel(), (request as? PurchaseRequest.Failed)?.code, (request as? PurchaseRequest.Failed)?.flagged ?: true)
        }
    }
