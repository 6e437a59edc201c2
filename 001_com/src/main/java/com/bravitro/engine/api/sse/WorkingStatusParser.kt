package com.bravitro.engine.api.sse

import java.util.Locale

/**
 * Formats and parses the engine's working-status strings: the plain `"Working on it"` and
 * the timed `"Still working — Ns"` (`Ns` = seconds elapsed). Anything else parses as `null`.
 */
object WorkingStatusParser {

    /** A working status, parsed from one engine status string. */
    sealed interface WorkingState {
        /** Plain `"Working on it"` — no elapsed timer. */
        data object Working : WorkingState

        /** `"Still working — Ns"` — `Ns` = [elapsedSeconds]. */
        data class StillWorking(val elapsedSeconds: Long) : WorkingState
    }

    /**
     * The dash and spaces here must stay the same as in STILL_WORKING_PATTERN, or
     * formatStillWorking would produce text that parseStatus rejects.
     */
    private const val STILL_WORKING_PREFIX = "Still working — "
    /**
     * Requires one or more digits, so a negative count formatted as "-3s" does not parse back; the
     * round trip holds only for zero and above.
     */
    private val STILL_WORKING_PATTERN = Regex("^Still working — (\\d+)s$")

    /**
     * Format a [StillWorking][WorkingState.StillWorking] status message from an elapsed-seconds count.
     * Inverse of [parseStatus] for the [StillWorking][WorkingState.StillWorking] case.
     *
     * ```
     * WorkingStatusParser.formatStillWorking(0)  == "Still working — 0s"
     * WorkingStatusParser.formatStillWorking(34) == "Still working — 34s"
     * ```
     */
    fun formatStillWorking(elapsedSeconds: Long): String =
        STILL_WORKING_PREFIX + elapsedSeconds + "s"

    /**
     * Parse an engine working-status string into a [WorkingState].
     *
     * Leading and trailing whitespace is ignored and the plain status matches case-insensitively
     * (so `"Working on it"` and `"WORKING ON IT"` both read as [WorkingState.Working]). For the
     * timed form only the first character is upper-cased before matching.
     *
     * @return the matching [WorkingState], or `null` for anything else.
     */
    fun parseStatus(status: String): WorkingState? {
        // Trimming makes "  Working on it " read as Working. Inner spacing is not changed, so a
        // doubled space around the dash still fails to match.
        val s = status.trim()

        // Plain status, e.g. "Working on it".
        if (s.equals(WORKING_ON_IT, ignoreCase = true)) return WorkingState.Working

        // Status with elapsed timer: "Still working — Ns".
        // The first character is upper-cased so "still working — 5s" matches too.
        val spaced = s.replaceFirstChar { it.uppercase(Locale.ROOT) }
        // Matching is case-sensitive after the first character, so "still working — 5s" matches
        // but "STILL WORKING — 5s" does not.
        val match = STILL_WORKING_PATTERN.matchEntire(spaced)
        // The regex accepts digit strings of any length; toLongOrNull turns a value too large for
        // Long into null, so the result is null and no exception is thrown.
        val seconds = match?.groupValues?.get(1)?.toLongOrNull()
        return if (seconds != null) WorkingState.StillWorking(seconds) else null
    }

    /** The canonical plain working status the engine pushes. */
    const val WORKING_ON_IT = "Working on it"
}
