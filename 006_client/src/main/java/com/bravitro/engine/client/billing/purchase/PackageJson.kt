/*
 * Holds one decoded package: its identifier, type string and nested product.
 */
package com.bravitro.engine.client.billing.purchase

import kotlinx.serialization.Serializable

@Serializable
internal class PackageJson(
    val identifier: String,
    val packageType: String,
    val product: ProductJson,
)
