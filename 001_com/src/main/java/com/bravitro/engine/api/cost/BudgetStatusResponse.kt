package com.bravitro.engine.api.cost

import kotlin.math.abs
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Budget status for an operator's current cycle.
 *
 * **Field-name mapping.** The wire field names are `snake_case`
 * (`allowance_usd`, `spent_this_cycle_usd`, `cycle_reset_epoch_ms`,
 * etc.). This data class maps camelCase Kotlin properties to the
 * snake_case wire shape via [SerialName].
 */
@Serializable
data class BudgetStatusResponse(
    @SerialName("operator_id")
    val operatorId: String,
    /** Label for the tier the operator is currently in. */
    val tier: String,
    /**
     * Allowance in USD for the current cycle. [allowanceConfigured]
     * tells whether an allowance has been set.
     */
    @SerialName("allowance_usd")
    val allowanceUsd: Double,
    /** Credit balance in USD. */
    @SerialName("credit_usd")
    val creditUsd: Double,
    /** USD spent in the current cycle since [cycleStartEpochMs]. */
    @SerialName("spent_this_cycle_usd")
    val spentThisCycleUsd: Double,
    /** USD remaining in the current cycle. */
    @SerialName("remaining_usd")
    val remainingUsd: Double,
    /** Cycle start in epoch milliseconds. */
    @SerialName("cycle_start_epoch_ms")
    val cycleStartEpochMs: Long,
    /** Cycle reset in epoch milliseconds. */
    @SerialName("cycle_reset_epoch_ms")
    val cycleResetEpochMs: Long,
    @SerialName("plan_id")
    val planId: String? = null,
    @SerialName("plan_name")
    val planName: String? = null,
    /** Whether the allowance was configured; defaults to `true` when absent. */
    @SerialName("allowance_configured")
    val allowanceConfigured: Boolean = true,
    @SerialName("subscription_period")
    val subscriptionPeriod: Boolean = false,
    /** Reserved USD amount; `0` when absent. */
    @SerialName("reserved_usd")
    val reservedUsd: Double = 0.0,
    /** Optional usage breakdown for the cycle. */
    val usage: UsageSummary? = null,
    /** Epoch ms until which a renewal is pending, if any. */
    @SerialName("renewal_pending_until_epoch_ms")
    val renewalPendingUntilEpochMs: Long? = null,
    @SerialName("sandbox_limited")
    val sandboxLimited: Boolean = false,
) {
    /**
     * Percent of [allowanceUsd] that [amount] represents. Returns the raw
     * value so callers can decide on rounding / clamping at the render site.
     *
     * Returns null when the allowance is not configured, is not positive,
     * or when the allowance or [amount] is not finite.
     */
    fun allocationPercent(amount: Double): Double? =
        if (
            allowanceConfigured &&
            abs(allowanceUsd) <= Double.MAX_VALUE &&
            allowanceUsd > 0.0 &&
            abs(amount) <= Double.MAX_VALUE
        ) 100.0 * amount / allowanceUsd
        else null
}
