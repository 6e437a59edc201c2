/*
 * Subscription tiers, each with a monthly USD allowance from 0 to 100, serialized under lowercase
 * names such as "pro".
 */
package com.bravitro.engine.shared.subscription

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
enum class SubscriptionTier(val monthlyAllowanceUsd: Double) {
    @SerialName("free")
    FREE(0.0),
    @SerialName("basic")
    BASIC(5.0),
    @SerialName("pro")
    PRO(20.0),
    @SerialName("enterprise")
    ENTERPRISE(100.0)
    ;

    companion object
}
