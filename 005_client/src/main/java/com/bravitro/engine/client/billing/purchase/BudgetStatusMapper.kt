@file:JvmName("BudgetStatusMapper")

package com.bravitro.engine.client.billing.purchase

import com.bravitro.engine.api.cost.BudgetStatusResponse

/**
 * Maps a [BudgetStatusResponse] to [Usage]. Without a usage summary, the used percentage is derived from
 * the cycle spend and clamped to 0..100.
 */
fun toBudgetUi(status: BudgetStatusResponse): Usage {
    val usage = status.usage
    // A usage summary takes precedence; otherwise a derived 130.7 truncates to 130 and clamps to
    // 100, and null stays null.
    return Usage(
        planName = status.planName,
        usedPercent = if (usage != null) usage.usedPercent
        else status.allocationPercent(status.spentThisCycleUsd)?.toInt()?.coerceIn(0, 100),
        remainingUsd = status.remainingUsd,
        resetsAtEpochMs = status.cycleResetEpochMs,
        sandboxLimited = status.sandboxLimited
    )
}
