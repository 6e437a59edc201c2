/*
 * Serializable record of one plan: its identifier, display name, tier, feature list and monthly
 * price with its currency.
 */
package com.bravitro.engine.shared.subscription

import kotlinx.serialization.Serializable

@Serializable
data class SubscriptionPlan(
    val id: String,
    val name: String,
    val tier: SubscriptionTier,
    val features: List<String>,
    val pricePerMonth: Double,
    val currency: String
) {
    companion object
}
