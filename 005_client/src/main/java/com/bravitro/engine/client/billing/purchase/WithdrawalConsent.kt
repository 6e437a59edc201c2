package com.bravitro.engine.client.billing.purchase

import androidx.compose.runtime.Immutable

/**
 * The right-of-withdrawal consent the buyer must give before a paid download.
 */
@Immutable
data class WithdrawalConsent(
    /** The product being bought. */
    val appName: String,
    /** Whether the buyer gave the consent. */
    val given: Boolean = false,
)
