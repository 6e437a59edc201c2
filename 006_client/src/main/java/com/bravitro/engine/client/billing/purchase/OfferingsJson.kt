/*
 * Deserialized offerings, where an absent current becomes null and absent offerings an empty list.
 */
package com.bravitro.engine.client.billing.purchase

import kotlinx.serialization.Serializable

@Serializable
internal class OfferingsJson(
    val current: String? = null,
    val offerings: List<OfferingJson> = emptyList(),
)
