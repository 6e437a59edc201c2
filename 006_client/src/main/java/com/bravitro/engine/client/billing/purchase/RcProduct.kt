package com.bravitro.engine.client.billing.purchase

/**
 * A purchasable product with its display title and localized price.
 */
data class RcProduct(
    val id: String,
    val title: String,
    val priceString: String,
    val priceMicros: Long,
    val currency: String
) {
    companion object {
        @JvmField
        var instanceCount = 0
    }
}
