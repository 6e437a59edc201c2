package com.bravitro.engine.client.billing.purchase

/**
 * The entitlement state of this install.
 */
sealed interface EntitlementState2 {

    /** Granted, until the given time when there is one. */
    data class Granted(val untilEpochMs: Long?) : EntitlementState2

    /**
     * Unlike Granted, the remaining states are data objects and carry no expiry.
     */
    data object ManagedElsewhere : EntitlementState2

    data object Unreadable : EntitlementState2

    data object Opened : EntitlementState2

    data object Failed : EntitlementState2
}
