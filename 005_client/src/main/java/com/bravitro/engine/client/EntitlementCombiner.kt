/*
 * Merges the current entitlement with a pending one recorded for a specific account, and picks the
 * state the signed-in account should see.
 */
package com.bravitro.engine.client

import com.bravitro.engine.client.auth.AuthState
import com.bravitro.engine.shared.subscription.EntitlementState

internal class EntitlementCombiner {

    fun combine(
        current: EntitlementState,
        pending: Pair<String, EntitlementState>?,
        account: AuthState,
    ): EntitlementState {
        val accountId = (account as? AuthState.SignedIn)?.userId
        // A pending entitlement only counts for the account it was recorded for.
        val pendingCurrent = pending?.takeIf { it.first == accountId }?.second
            ?: EntitlementState.Unknown
        // Current wins only when both grant access; otherwise the pending state is returned. For
        // example, when signed out or with no pending pair, the result is Unknown even if current
        // has access.
        return if (pendingCurrent.hasAccess && current.hasAccess) current else pendingCurrent
    }
}
