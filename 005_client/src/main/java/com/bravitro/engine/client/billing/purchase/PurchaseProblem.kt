package com.bravitro.engine.client.billing.purchase

import androidx.compose.runtime.Immutable

/** A purchase problem: its kind, the reason text and the recovery action. */
@Immutable
data class PurchaseProblem(
    val kind: FailureReason,
    val reason: String,
    val recovery: RecoveryAction
)
