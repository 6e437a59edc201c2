package com.bravitro.engine.client.render

import com.bravitro.engine.api.i18n.Language
import com.bravitro.engine.client.billing.purchase.PurchaseRequest
import com.bravitro.engine.client.billing.purchase.StorePurchaseType
import com.bravitro.engine.client.strings.StringResolver

/**
 * One plan card: the plan's name, price and credits, its purchase type, the items it lists and
 * the purchase request built by [onPurchase].
 */
internal class PlanCard(
    val planName: String,
    val priceCents: Int,
    val credits: Int,
    val price: StorePurchaseType,
    val items: List<Language>,
    /** One flag per listed item. */
    val featureFlags: List<Boolean>,
    val onPurchase: (StringResolver, plannedProductId: String) -> PurchaseRequest?,
)
