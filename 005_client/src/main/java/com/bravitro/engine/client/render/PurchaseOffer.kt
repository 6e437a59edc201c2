package com.bravitro.engine.client.render

import com.bravitro.engine.api.i18n.Language
import com.bravitro.engine.client.billing.purchase.PurchaseChannel
import com.bravitro.engine.client.billing.purchase.PurchaseState
import com.bravitro.engine.client.strings.StringResolver

/**
 * One sample purchase offer with the values its lines are built from, and the function that
 * turns a [StringResolver] and a string into its [PurchaseState].
 */
internal class PurchaseOffer(
    val name: String,
    val priceCents: Int,
    val credits: Int,
    val provider: PurchaseChannel,
    val tiers: List<Language>,
    val enabled: List<Boolean>,
    val priceFormatter: (StringResolver, String) -> PurchaseState,
)
