/*
 * Pairs an app name with a consent flag that starts false.
 */
package com.bravitro.engine.client.billing.purchase

import androidx.compose.runtime.Immutable

/**
 * Compose treats instances as stable, so equal values can skip recomposition.
 */
@Immutable
data class WithdrawalConsent(
    val appName: String,
    val given: Boolean = false,
)
