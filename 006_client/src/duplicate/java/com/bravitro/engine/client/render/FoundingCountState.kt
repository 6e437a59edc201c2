/*
 * Defines three fixed founding-programme states. Each has a label that ScreenDestination.Paywall
 * puts into its "paywall-<label>" key.
 */
package com.bravitro.engine.client.render

import com.bravitro.engine.api.founding.FoundingProgrammeState
import com.bravitro.engine.shared.subscription.SubscriptionPlans

enum class FoundingCountState(
    val label: String,
    val state: FoundingProgrammeState,
) {
    Open(
        label = "open",
        state = FoundingProgrammeState.foundingProgrammeState(
            588,
            1763000000000L,
            1763000000000L,
        ),
    ),
    // Count not configured: no active member count.
    Unavailable(
        label = "no-count",
        state = FoundingProgrammeState.foundingProgrammeState(
            null,
            null,
            1763000000000L,
        ),
    ),
    /**
     * Full puts SubscriptionPlans.FOUNDING_CAP in the first argument. In the same place, Open has
     * a fixed number and Unavailable has null, and all three share the last timestamp.
     */
    Full(
        label = "full",
        state = FoundingProgrammeState.foundingProgrammeState(
            SubscriptionPlans.FOUNDING_CAP,
            1763000000000L,
            1763000000000L,
        ),
    ),
}
