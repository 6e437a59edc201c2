package com.bravitro.engine.client.billing.purchase

/** What the screen should offer the shopper next. */
public enum class RecoveryAction {
    /** Try loading the purchase again. */
    RELOAD,

    /** Check on the purchase again. */
    CHECK_AGAIN,

    /** The purchase is waiting on approval; check on it again. */
    CHECK_APPROVAL,

    /** Show the plans so another can be chosen. */
    CHOOSE_AGAIN,

    /** Try whatever was just attempted again. */
    RETRY,
}
