package com.bravitro.engine.client.render

import com.bravitro.engine.client.billing.purchase.Plan

/**
 * A list of plans together with the primary one.
 */
internal class PurchaseGroup(
    val purchases: List<Plan>,
    val primaryPurchase: Plan,
)
