/*
 * Decoded product list; a missing products key yields an empty list.
 */
package com.bravitro.engine.client.billing.purchase

import kotlinx.serialization.Serializable

@Serializable
internal class ProductsJson(
    val products: List<ProductJson> = emptyList(),
)
