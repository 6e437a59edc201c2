package com.bravitro.engine.shared.subscription

/**
 * Founding-member tiers: the place ranges, each tier's extra-usage percent, and the assignment
 * of a place to a tier.
 */
object FoundingTiers {
    data class Tier(
        /** 1-based tier number. */
        val number: Int,
        /** This tier's first place, 1-based. */
        val firstPlace: Int,
        /** This tier's last place, inclusive. */
        val lastPlace: Int,
        /** The percent of an amount that this tier grants as extra usage. */
        val extraUsagePercent: Int,
    ) {
        /**
         * Both ends are inclusive, so tier 2 (101..1000) gives 900 places.
         */
        val placeCount: Int get() = lastPlace - firstPlace + 1
    }

    /**
     * Outcome of [placeMember]: an assigned place (possibly carrying a [Placed.tierOverride]
     * won inside the grace window) or [PlacementResult.Closed].
     */
    sealed interface PlacementResult {
        /**
         * An assigned [place], with [tierOverride] = the tier whose rate applies instead of the
         * place's own; non-null only for a place won inside the grace window.
         */
        data class Placed(val place: Int, val tierOverride: Int?) : PlacementResult

        /** Enrollment is closed: the deadline has passed, or the place is past the cap and outside grace. */
        data object Closed : PlacementResult
    }

    /** The four tiers, in order; boundaries are contiguous and gap-free. */
    val tiers: List<Tier> = run {
        // Running start of the next tier; after tier k it is one past tier k's last place, so the
        // ranges are 1–100, 101–1000, 1001–10000 and 10001–50000.
        var start = 1
        listOf(
            100 to 50,
            900 to 25,
            9_000 to 10,
            40_000 to 5,
        ).mapIndexed { index, (count, rate) ->
            Tier(
                number = index + 1,
                firstPlace = start,
                lastPlace = start + count - 1,
                extraUsagePercent = rate,
            ).also { start += count }
        }
    }

    /** The last place of the last tier. */
    val maxFoundingPlace: Int = tiers.last().lastPlace

    /** The highest extra-usage percent a tier may give. */
    const val maxExtraUsagePercent: Int = 100

    /** Keywords associated with lifetime-plan wording. */
    val lifetimeKeywords: List<String> = listOf(
        "lifetime",
        "forever",
        "free",
        "backer",
        "backers",
        "invest",
        "investment",
        "kickstarter",
    )

    // Each tier gives 1 to 100 percent; tiers follow each other without gaps and never increase the percent.
    init {
        // These checks run when the object is first used; a failed check throws there, so a bad
        // table never reaches a caller.
        require(tiers.all { it.extraUsagePercent in 1..100 }) { "A founding tier gives 1 to 100 percent" }
        require(
            tiers.zipWithNext().all { (earlier, later) ->
                later.firstPlace == earlier.lastPlace + 1 && later.extraUsagePercent <= earlier.extraUsagePercent
            },
        ) { "Founding tiers are contiguous and never give a later member more" }
    }

    /** True when [plan] is the personal lifetime/founding membership entitlement. */
    fun isLifetimePlan(plan: PlanConfig?): Boolean = plan == LifetimePlan

    /** The tier a 1-based [place] falls in, or null past the cap (or for an invalid place). */
    fun tierForPlace(place: Int): Tier? = tiers.firstOrNull { place in it.firstPlace..it.lastPlace }

    /** The tier with [number], or null. */
    fun tierByNumber(number: Int): Tier? = tiers.firstOrNull { it.number == number }

    /**
     * The tier a membership is on: the tier numbered [tierOverride] takes precedence over the
     * place's own tier, which is the fallback.
     */
    fun resolveTier(place: Int, tierOverride: Int?): Tier? =
        tierOverride?.let { tierByNumber(it) } ?: tierForPlace(place)

    /**
     * The extra-usage share of [amount] at [tier]'s percent (capped at 100), rounded to hundredths
     * (half-even). A non-positive or non-finite [amount] gives zero.
     */
    fun extraUsageAmount(amount: Double, tier: Tier): Double {
        // This guard also covers NaN, which fails the non-positive comparison and would otherwise
        // make the rounding produce NaN.
        if (amount <= 0.0 || !amount.isFinite()) return 0.0
        val rate = tier.extraUsagePercent.coerceAtMost(100)
        // Rounding to a whole cent of amount×percent gives hundredths. For example, 20.0 at 25
        // percent gives round(500.0) / 100 = 5.0.
        return kotlin.math.round(amount * rate) / 100.0
    }

    /** Each tier's number mapped to the price of [amount]'s extra-usage share at that tier. */
    fun plansByTier(amount: Double): Map<Int, Long> {
        // Tier numbers are distinct, so every tier keeps its own entry.
        return tiers.associate { tier ->
            tier.number to PlanConfig.toCents(extraUsageAmount(amount, tier))
        }
    }

    /**
     * Assign the 1-based [place] at [now].
     *
     * [cappedOverflow] gives the timestamp recorded for a tier's last place, or null. A place inside
     * the cap is placed, carrying the previous tier's number as an override when [now] is within
     * [graceWindowMillis] of that timestamp; a place past the cap is placed only within that grace;
     * otherwise, and always once [deadline] has passed, the result is [PlacementResult.Closed].
     */
    fun placeMember(
        place: Int,
        now: Long,
        cappedOverflow: (Int) -> Long?,
    ): PlacementResult {
        // Place 0 or below would fall in no tier and could not be told apart from overflow.
        require(place >= 1)
        // Enrollment closes once the deadline has been reached.
        if (deadline?.let { now >= it } == true) return PlacementResult.Closed
        // The last tier that ends before this place.
        val winningTier = tiers.lastOrNull { it.lastPlace < place }
        // Grace holds only if a timestamp exists and now is between 0 and 600,000 ms after it; a
        // timestamp later than now fails.
        val withinGrace =
            winningTier != null &&
                cappedOverflow(winningTier.lastPlace)?.let { now - it in 0..graceWindowMillis } == true
        return when {
            // Place 1 has no earlier tier and never carries an override. Place 101 is in tier 2
            // but keeps tier 1's rate while within grace.
            place <= maxFoundingPlace -> PlacementResult.Placed(place, winningTier?.number?.takeIf { withinGrace })
            // withinGrace is true only with a non-null winningTier. Past the cap, that tier is
            // tier 4, so place 50001 can be placed only within grace of tier 4's last place.
            withinGrace -> PlacementResult.Placed(place, checkNotNull(winningTier).number)
            else -> PlacementResult.Closed
        }
    }

    /** The grace window in millis (ten minutes). */
    const val graceWindowMillis: Long = 600_000

    /** The instant enrollment closes, in epoch millis; null while enrollment stays open. */
    var deadline: Long? = null
        private set

    /** One minute in millis. */
    const val oneMinuteMillis: Long = 60_000

    /** API path of the founding places. */
    const val placesPath = "/v1/founding/places"

    /** The public founding-member terms page. */
    const val termsUrl = "https://app.example/founding-terms"
}
