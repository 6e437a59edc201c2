/*
 * Purchase steps form a sealed set: steps with nothing to carry are data objects, and the rest are
 * data classes that hold the text, flag, offer or screen they bring, so a when over them can be
 * exhaustive without an else branch.
 */
package com.bravitro.engine.client.billing.purchase

/** The steps of a purchase on the 006 paywall, each folded into the [PurchaseRequest] by [reduce]. */
sealed interface ResolvedRoute {
    data object Begin : ResolvedRoute
    /**
     * When code is left out it defaults to null, so the step carries no reason.
     */
    data class Resolved(val offer: Offer, val code: String? = null) : ResolvedRoute
    data class Options(val header: String?, val footer: String?, val message: String?, val enabled: Boolean) : ResolvedRoute
    data class Label(val label: String) : ResolvedRoute
    data class Choose(val label: String) : ResolvedRoute
    data object Search : ResolvedRoute
    data object Load : ResolvedRoute
    data object Toggle : ResolvedRoute
    data object Noop : ResolvedRoute
    data class Flag(val value: Boolean) : ResolvedRoute
    data class Failure(val message: String, val retry: Boolean) : ResolvedRoute
    data class Approve(val message: String?) : ResolvedRoute
    data class Await(val message: String) : ResolvedRoute
    data class Confirm(val message: String?) : ResolvedRoute
    data class Pin(val pinned: Boolean) : ResolvedRoute
    data class Notice(val text: String) : ResolvedRoute
    data object Dismiss : ResolvedRoute
    data object Retry : ResolvedRoute
    data object Refresh : ResolvedRoute
    data class Empty(val message: String) : ResolvedRoute
    /**
     * Carries the whole ScreenController, so its issue, message and recovery action travel
     * together.
     */
    data class Show(val screen: ScreenController) : ResolvedRoute
}
