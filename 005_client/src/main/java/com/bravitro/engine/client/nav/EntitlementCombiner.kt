package com.bravitro.engine.client.nav

import com.bravitro.engine.client.auth.AuthState
import com.bravitro.engine.shared.subscription.EntitlementState

/**
 * Pairs an auth state with the current [EntitlementState] so that
 * [AuthStateCollector] can act on both together.
 */
internal class EntitlementCombiner : suspend (AuthState, EntitlementState) -> Pair<AuthState, EntitlementState> {
    /**
     * Holds no state, so one instance can serve any number of combined flows; each call returns a
     * fresh pair of the two latest values.
     */
    override suspend fun invoke(
        authState: AuthState,
        entitlement: EntitlementState,
    ): Pair<AuthState, EntitlementState> = authState to entitlement
}
