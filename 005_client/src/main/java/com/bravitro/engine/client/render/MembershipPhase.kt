package com.bravitro.engine.client.render

import com.bravitro.engine.api.founding.FoundingMember

/**
 * Each phase builds its member once, when the enum is first loaded, and reuses it.
 */
enum class MembershipPhase(val label: String, val member: FoundingMember) {
    Active("member", buildFoundingMember()),
    Review("review", buildFoundingMember(awaitingRenewal = true)),
    Between("between-plans", buildFoundingMember(optedInToResume = false)),
}

// Claim timestamp of the sample founding member.
private const val FOUNDING_CUTOFF_MILLIS = 1_763_000_000_000L

/**
 * The sample founding member, place 412 in tier 2 (25% extra usage), in standing: under review when
 * [awaitingRenewal] holds, its extra usage active unless [optedInToResume] is false (between plans).
 */
private fun buildFoundingMember(awaitingRenewal: Boolean = false, optedInToResume: Boolean = true): FoundingMember = FoundingMember(
    place = 412,
    tier = 2,
    extraUsagePercent = 25,
    standing = true,
    underReview = awaitingRenewal,
    extraUsageActive = optedInToResume,
    memberSinceEpochMs = FOUNDING_CUTOFF_MILLIS,
)
