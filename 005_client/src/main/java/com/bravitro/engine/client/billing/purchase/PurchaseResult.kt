/*
 * A closed set of three values, so a when over them can be exhaustive.
 */
package com.bravitro.engine.client.billing.purchase

/** Outcome of [PurchaseActions.checkout]. */
enum class PurchaseResult {
    OPENED,

    FAILED,

    MANAGED_ELSEWHERE,
}
