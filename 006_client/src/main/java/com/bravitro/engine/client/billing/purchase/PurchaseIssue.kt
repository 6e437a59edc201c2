/*
 * Enumerates reasons a purchase can end without completing; PurchaseController's default
 * changePlan reports NOT_SOLD_HERE.
 */
package com.bravitro.engine.client.billing.purchase

/**
 * Why a purchase did not complete.
 */
enum class PurchaseIssue {
    OTHER_ACCOUNT,

    TEST_PURCHASE,

    STORE_UNREACHABLE,

    NOT_CONFIRMED,

    AWAITING_APPROVAL,

    NOTHING_FOUND,

    ALREADY_OWNED,

    DECLINED,

    NOT_SOLD_HERE,

    SUBSCRIPTION_UNREADABLE,

    SUBSCRIPTION_HISTORY_TOO_LONG,

    GENERAL
}
