package com.bravitro.engine.api.cost

/**
 * Day arithmetic and offer rules for the daily claim streak.
 */
object DailyClaims {

    /** The highest streak day. */
    const val MAX_DAY: Int = 3

    /**
     * The streak day used when there is no previous claim.
     */
    const val DEFAULT_DAY: Int = 1

    /**
     * Fixed-length UTC days; floorDiv keeps instants before 1970 on the earlier day, so -1 ms is
     * day -1.
     */
    private const val MILLIS_PER_DAY: Long = 86_400_000L

    /**
     * The UTC epoch day of [millis].
     */
    fun epochDay(millis: Long): Long = Math.floorDiv(millis, MILLIS_PER_DAY)

    /**
     * The start of the UTC day after the one [millis] falls in.
     */
    fun startOfNextDay(millis: Long): Long = (epochDay(millis) + 1) * MILLIS_PER_DAY

    /**
     * The next streak day: [DEFAULT_DAY] without a previous claim, otherwise [streak] plus the days
     * elapsed since [lastClaimDay], clamped to 0..[MAX_DAY].
     */
    fun nextStreakDay(streak: Int, lastClaimDay: Long?, today: Long): Int =
        if (lastClaimDay == null) DEFAULT_DAY
        else (streak + (today - lastClaimDay).coerceAtLeast(0)).coerceIn(0, MAX_DAY.toLong()).toInt()

    /**
     * Builds the offer for [streak] days collected: no next claim time once the streak reaches
     * [MAX_DAY], otherwise the start of the next UTC day; [message] is carried only when there is
     * no streak yet.
     */
    fun createOffer(streak: Int, nowMillis: Long, message: String? = null): DailyClaimOffer {
        // Negative streaks count as 0 and larger ones as MAX_DAY, e.g. 5 gives count 3 and no next
        // claim time.
        val count = streak.coerceIn(0, MAX_DAY)
        val nextClaimAt = if (streak >= MAX_DAY) null else startOfNextDay(nowMillis)
        // Negative streaks also keep the message.
        return DailyClaimOffer(count, nextClaimAt, if (streak <= 0) message else null)
    }
}
