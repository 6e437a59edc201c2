/*
 * Holds a plan's usage as whole-number percentages serialized under snake_case keys, and derives
 * the remaining share; the companion builds it from raw amounts against a capacity.
 */
package com.bravitro.engine.api.cost

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
public data class UsageSummary(
    @SerialName("used_percent") public val usedPercent: Int,
    @SerialName("reserved_percent") public val reservedPercent: Int = 0,
    @SerialName("resets_at_epoch_ms") public val resetsAtEpochMs: Long = 0L,
    @SerialName("plan_name") public val planName: String? = null,
) {
    /**
     * Clamped because the shares may be inconsistent, e.g. used 70 and reserved 40 give -10,
     * reported as 0.
     */
    public val availablePercent: Int get() = (100 - usedPercent - reservedPercent).coerceIn(0, 100)

    public companion object {
        // Percent shares from amounts, split by rounding and then trimmed so the two never exceed 100
        // together.
        public fun create(
            usedAmount: Double,
            reservedAmount: Double,
            capacityAmount: Double,
            resetsAtEpochMs: Long,
            planName: String?,
        ): UsageSummary? {
            val capacity = capacityAmount
            // A non-finite or non-positive capacity cannot divide meaningfully, so no summary is
            // built.
            if (!capacity.isFinite() || capacity <= 0.0) return null
            // Negative amounts count as zero, and Math.rint rounds halves to even (2.5 becomes 2).
            fun percentOf(amount: Double): Int = (100.0 * amount.coerceAtLeast(0.0) / capacity)
                .let(Math::rint).toInt().coerceIn(0, 100)
            val used = percentOf(usedAmount)
            return UsageSummary(
                usedPercent = used,
                reservedPercent = percentOf(reservedAmount).coerceAtMost(100 - used),
                resetsAtEpochMs = resetsAtEpochMs,
                planName = planName,
            )
        }
    }
}
