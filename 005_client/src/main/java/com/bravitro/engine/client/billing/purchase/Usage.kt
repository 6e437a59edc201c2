package com.bravitro.engine.client.billing.purchase

import androidx.compose.runtime.Immutable

/**
 * Display-only usage snapshot.
 *
 * @param usedPercent the share of the allowance used, `null` if it couldn't be resolved.
 * @param remainingUsd remaining allowance in USD.
 * @param resetsAtEpochMs epoch ms of the next reset.
 * @param sandboxLimited true when the plan is sandbox-limited.
 */
@Immutable
data class Usage(
    val planName: String?,
    val usedPercent: Int?,
    val remainingUsd: Double,
    val resetsAtEpochMs: Long,
    val sandboxLimited: Boolean = false,
)
