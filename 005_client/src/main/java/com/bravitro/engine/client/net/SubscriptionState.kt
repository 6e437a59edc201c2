package com.bravitro.engine.client.net

/** Why a paid call was refused, as the upgrade prompt shows it. */
enum class SubscriptionState {
    NO_SUBSCRIPTION,
    ALLOWANCE_USED,
}
