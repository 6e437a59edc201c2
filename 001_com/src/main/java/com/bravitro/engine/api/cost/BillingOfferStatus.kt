/*
 * Enumerates three billing offer states, each serialized under the lowercase name given by its
 * SerialName annotation.
 */
package com.bravitro.engine.api.cost

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
enum class BillingOfferStatus {
    @SerialName("offer")
    OFFER,

    @SerialName("subscribed")
    SUBSCRIBED,

    @SerialName("unavailable")
    UNAVAILABLE,
}
