package com.bravitro.engine.client.screens

import com.bravitro.engine.api.session.SessionSummary
import kotlin.comparisons.compareValues

/**
 * Orders sessions by [SessionSummary.lastActivity] descending — most recently
 * active first.
 */
internal class SessionLastActivityComparator : Comparator<SessionSummary> {
    /**
     * Arguments are swapped so larger lastActivity sorts first; equal values compare as 0, keeping
     * ties in input order under a stable sort.
     */
    override fun compare(a: SessionSummary, b: SessionSummary): Int =
        compareValues(b.lastActivity, a.lastActivity)
}
