package com.bravitro.engine.client.render

import com.bravitro.engine.api.founding.FoundingProgrammeState
import com.bravitro.engine.shared.subscription.FoundingTiers

/**
 * Fixed founding programme states for the render capture, each with a short label.
 */
enum class FoundingAvailability(val label: String, val state: FoundingProgrammeState) {

    /**
     * 588 places with the same timestamp used twice; the remaining values are fixed so captures
     * are repeatable.
     */
    Open(
        "open",
        FoundingProgrammeState.build(588, 1_763_000_000_000L, 1_763_000_000_000L),
    ),

    /** No place count is known. */
    Unavailable("no-count", FoundingProgrammeState.build(null, null, 1_763_000_000_000L)),

    /**
     * Uses the programme's total places as the count, so this state keeps matching the full programme if the
     * total changes.
     */
    Full(
        "full",
        FoundingProgrammeState.build(
            FoundingTiers.maxFoundingPlace,
            1_763_000_000_000L,
            1_763_000_000_000L,
        ),
    ),
}
