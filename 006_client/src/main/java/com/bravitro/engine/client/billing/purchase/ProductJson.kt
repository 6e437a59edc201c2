/*
 * Decoded product record in which title and currency may be absent from the input.
 */
package com.bravitro.engine.client.billing.purchase

import kotlinx.serialization.Serializable

@Serializable
internal class ProductJson(
    val id: String,
    val title: String = "",
    val priceString: String,
    val priceMicros: Long,
    val currency: String = "",
) {
    /**
     * Passes fields by position, so their order must match RcProduct's parameters.
     */
    fun toProduct() = RcProduct(
        id,
        title,
        priceString,
        priceMicros,
        currency,
    )
}
