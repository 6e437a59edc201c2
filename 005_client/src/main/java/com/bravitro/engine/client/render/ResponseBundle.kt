package com.bravitro.engine.client.render

import com.bravitro.engine.client.billing.purchase.PurchaseState

/**
 * Answer text together with its purchase state and labels.
 */
internal class ResponseBundle(
    val text: String,
    val purchase: PurchaseState,
    val labels: List<String>,
)
