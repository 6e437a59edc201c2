/*
 * Supplies a SessionSummary comparator for sorting lists by lastActivity.
 */
package com.bravitro.engine.client.render.storeshots

import com.bravitro.engine.api.session.SessionSummary

import kotlin.comparisons.compareValues

// Orders sessions by most recent activity first.
class SessionActivityComparator : Comparator<SessionSummary> {
    /**
     * Passing b before a reverses natural order, so activity 5 sorts ahead of 3.
     */
    override fun compare(a: SessionSummary, b: SessionSummary): Int =
        compareValues(b.lastActivity, a.lastActivity)
}
