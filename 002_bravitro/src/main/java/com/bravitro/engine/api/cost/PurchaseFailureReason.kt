/*
 * Defines purchase failure causes as compile-time string constants rather than an enum, so each
 * reason is a fixed lowercase snake_case value that callers compare or store as literal text.
 */
package com.bravitro.engine.api.cost

/**
 * Purchase failure reason codes.
 */
object PurchaseFailureReason {
    const val UNAVAILABLE = "unavailable"

    const val SUBSCRIPTION_UNREADABLE = "subscription_unreadable"

    const val SUBSCRIPTION_HISTORY_TOO_LONG = "subscription_history_too_long"

    const val PLAN_UNAVAILABLE = "plan_unavailable"

    const val NOT_SOLD_HERE = "not_sold_here"

    const val ALREADY_SUBSCRIBED = "already_subscribed"

    const val REFUNDED_AFTER_USE = "refunded_after_use"

    const val OTHER_ACCOUNT = "other_account"

    const val TEST_PURCHASE = "test_purchase"

    const val OTHER = "other"
}
