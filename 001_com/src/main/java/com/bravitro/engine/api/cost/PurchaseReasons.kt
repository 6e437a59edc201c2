package com.bravitro.engine.api.cost

/**
 * Well-known purchase reason values, so callers can branch on these names instead of string literals.
 */
public object PurchaseReasons {
    /**
     * Each reason is a plain string, so branching on it means comparing against these constants,
     * and the spelling must match exactly.
     */
    public const val UNAVAILABLE: String = "unavailable"
    public const val SUBSCRIPTION_UNREADABLE: String = "subscription_unreadable"
    public const val PLAN_UNAVAILABLE: String = "plan_unavailable"
    public const val NOT_SOLD_HERE: String = "not_sold_here"
    public const val ALREADY_SUBSCRIBED: String = "already_subscribed"
    public const val REFUNDED_AFTER_USE: String = "refunded_after_use"
    public const val OTHER_ACCOUNT: String = "other_account"
    public const val TEST_PURCHASE: String = "test_purchase"
    public const val OTHER: String = "other"
}
