/*
 * Supplies the ordering for plan lists, with one key per plan.
 */
package com.bravitro.engine.client.screens

import com.bravitro.engine.api.plan.PlanDto

/**
 * Sort key for plans — most-recent activity first, falling back to the
 * creation time. Plans without a timestamp sink to the bottom. Mirrors
 * the `SessionActivityComparator` shape.
 */
internal class PlanActivityComparator : Comparator<PlanDto> {
    override fun compare(a: PlanDto, b: PlanDto): Int {
        // If a has no key, the result is 0 when b also has none, and 1 otherwise, so a sorts after
        // b.
        val ak = a.lastActivityAt ?: a.createdAt ?: return if (b.lastActivityAt == null && b.createdAt == null) 0 else 1
        val bk = b.lastActivityAt ?: b.createdAt ?: return -1
        // The arguments are swapped: if a was created at 5 with no activity and b was active at 3,
        // the result is negative, so a leads.
        return compareValues(bk, ak)
    }
}
