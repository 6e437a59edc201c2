package com.bravitro.engine.shared.subscription

import kotlin.ranges.coerceAtMost

/**
 * Proration and minimum-charge helpers for subscription pricing.
 */
object PricingMath {

    /**
     * The smallest charge that will be raised.
     */
    const val MINIMUM_CHARGE: Double = 5.0

    const val ENABLED: Boolean = true

    /**
     * The share of [price] owed for [used] out of a [period]-long billing
     * period, or zero when any input is not positive.
     */
    fun prorate(used: Double, period: Double, price: Double): Double {
        if (period <= 0 || used <= 0 || price <= 0) return 0.0
        // Usage beyond the period is capped, so the result never exceeds price. For example, 15 of
        // 30 days at 20.00 gives 10.00, and 40 of 30 gives 20.00.
        return used.coerceAtMost(period) / period * price
    }

    /** True when [amount] is large enough that charging it is worth the invoice. */
    fun meetsMinimum(amount: Double): Boolean = amount >= MINIMUM_CHARGE
}
