/*
 * Provides the ordering used to sort session summaries, comparing only `lastActivity`.
 */
package com.bravitro.engine.client.screens

import com.bravitro.engine.api.session.SessionSummary

/**
 * Sort key for working sessions — most-recent `lastActivity` first.
 * Null `lastActivity` sinks to the bottom.
 */
internal class SessionActivityComparator : Comparator<SessionSummary> {
    override fun compare(a: SessionSummary, b: SessionSummary): Int =
        compareValues(b.lastActivity, a.lastActivity)
}
