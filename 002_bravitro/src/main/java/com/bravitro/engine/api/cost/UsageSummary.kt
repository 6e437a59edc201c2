package com.bravitro.engine.api.cost

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Usage of the player's budget as percentages. [availablePercent] is what remains after used and
 * reserved shares.
 */
@Serializable
data class UsageSummary(
    @SerialName("used_percent") val usedPercent: Int,
    @SerialName("reserved_percent") val reservedPercent: Int = 0,
    /** When usage resets, as Unix epoch milliseconds. */
    @SerialName("resets_at_epoch_ms") val resetsAtEpochMs: Long = 0,
    @SerialName("plan_name") val planName: String? = null,
) {
    /**
     * Clamped so an oversized pair never goes negative, e.g. used 70 plus reserved 40 gives 0
     * rather than -10.
     */
    val availablePercent: Int
        get() = (100 - usedPercent - reservedPercent).coerceIn(0, 100)

    companion object {
        /**
         * Builds a summary from raw units ([used], [free] and an absolute [reserved] figure), clamping
         * each to 0..100 and to what's left. Null when there is no budget to describe at all (no
         * allocation on either side) or the total is not finite.
         */
        fun create(
            used: Double,
            free: Double,
            reserved: Double,
            resetsAtEpochMs: Long,
            planName: String?,
        ): UsageSummary? {
            val used0 = used.coerceAtLeast(0.0)
            val free0 = free.coerceAtLeast(0.0)
            val total = used0 + free0
            // Catches both sides zero and NaN or infinite inputs, since coerceAtLeast passes NaN
            // through.
            if (!total.isFinite() || total <= 0) return null
            // Raw used is passed because percentOf floors negatives itself. Example: used 3, free
            // 1, reserved 2 gives 75 used and 50 reserved, capped to 25.
            val usedPct = percentOf(total, used)
            // Never let the reserved share exceed what the used share leaves.
            val reservedPct = percentOf(total, reserved).coerceAtMost(100 - usedPct)
            return UsageSummary(usedPct, reservedPct, resetsAtEpochMs, planName)
        }

        // rint rounds halves to even, so 12.5 becomes 12; a NaN value ends as 0 through toInt.
        private fun percentOf(total: Double, value: Double): Int =
            Math.rint((100 * value.coerceAtLeast(0.0)) / total).toInt().coerceIn(0, 100)
    }
}
