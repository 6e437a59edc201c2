package com.bravitro.engine.client.screens

import com.bravitro.engine.api.plan.PlanDto
import kotlin.comparisons.compareValues

/**
 * Orders plans by most-recent activity descending — newest work at top.
 * A plan without activity is ordered by its creation time.
 */
internal class PlanActivityComparator : Comparator<PlanDto> {
    /**
     * Arguments are swapped for descending order; a plan lacking lastActivityAt competes using
     * createdAt, so a new untouched plan can outrank older active ones.
     */
    override fun compare(a: PlanDto, b: PlanDto): Int =
        compareValues(b.lastActivityAt ?: b.createdAt, a.lastActivityAt ?: a.createdAt)
}
