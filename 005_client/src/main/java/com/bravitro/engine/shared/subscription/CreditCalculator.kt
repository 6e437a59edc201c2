package com.bravitro.engine.shared.subscription

/**
 * Turns a balance in US dollars into the credits the usage meter shows. No rate is named anywhere
 * in the project: one credit is counted as one US cent here.
 */
object CreditCalculator {
    private const val CREDITS_PER_USD = 100

    /** Whole credits in [usd]; a part of a credit is not counted. */
    fun creditsFor(usd: Double): Long = kotlin.math.floor(usd * CREDITS_PER_USD).toLong()
}
