package com.bravitro.engine.client.billing.purchase

/**
 * Why a purchase attempt did not complete.
 */
enum class FailureReason {
    OTHER_ACCOUNT,

    TEST_PURCHASE,

    STORE_UNREACHABLE,

    NOT_CONFIRMED,

    AWAITING_APPROVAL,

    NOTHING_FOUND,

    ALREADY_OWNED,

    DECLINED,

    GENERAL,
}
