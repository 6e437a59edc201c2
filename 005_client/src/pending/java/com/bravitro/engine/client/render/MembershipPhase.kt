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
