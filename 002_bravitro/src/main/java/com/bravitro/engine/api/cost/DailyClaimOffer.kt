package com.bravitro.engine.api.cost

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The daily claim offer: how many claims are left, optionally when the next one is available and a
 * [reason]. Canonical reason strings are [POOL_SPENT] / [DEVICE_USED].
 */
@Serializable
public data class DailyClaimOffer(
    val left: Int,
    @SerialName("next_at") val nextAt: Long? = null,
    val reason: String? = null,
) {
    /**
     * Since reason is a plain nullable String, it may be null or hold values other than these
     * constants, so callers must handle unmatched values.
     */
    public companion object {
        /** Reason: the pool is spent. */
        public const val POOL_SPENT: String = "pool_spent"

        /** Reason: this device has already claimed. */
        public const val DEVICE_USED: String = "device_used"
    }
}
