package com.bravitro.engine.api.workflow

import java.util.Locale

/** Formats US-dollar amounts for display. */
object CostFormatter {
    /** Two decimals with a dollar sign, e.g. 0.3 gives "$0.30". */
    fun format(usd: Double): String = "$" + String.format(Locale.ROOT, "%.2f", usd)
}
