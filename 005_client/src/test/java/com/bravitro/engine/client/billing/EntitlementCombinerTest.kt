/*
 * Checks how EntitlementCombiner merges a live entitlement with a verdict recorded as an (account
 * id, state) pair under the current auth state: the recorded state counts only when its id matches
 * the signed-in user, and then it replaces the live one.
 */
package com.bravitro.engine.client.billing

import com.bravitro.engine.client.EntitlementCombiner
import com.bravitro.engine.client.auth.AuthState
import com.bravitro.engine.shared.subscription.EntitlementState
import com.bravitro.engine.shared.subscription.SubscriptionPlan
import com.bravitro.engine.shared.subscription.SubscriptionTier
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.time.Instant

class EntitlementCombinerTest {
    /**
     * A PRO plan that renews at DISTANT_FUTURE, used both as the live state and as a recorded
     * verdict.
     */
    private val paid = EntitlementState.Active(
        SubscriptionPlan("monthly", "Monthly", SubscriptionTier.PRO, emptyList(), 9.99, "EUR"),
        renewsAt = Instant.DISTANT_FUTURE,
        willRenew = true,
    )
    private val signedIn = AuthState.SignedIn("jwt", "u1", Instant.DISTANT_FUTURE)

    @Test
    fun onlyAnEntitlementRecordedForTheSignedInAccountPasses() {
        val combiner = EntitlementCombiner()
        // Unpaid: nothing recorded, or recorded for another account, or signed out.
        assertEquals(EntitlementState.Unknown, combiner.combine(paid, null, signedIn))
        // The pair's id u2 differs from signedIn's u1, so the paid record is ignored.
        assertEquals(EntitlementState.Unknown, combiner.combine(paid, "u2" to paid, signedIn))
        assertEquals(EntitlementState.Unknown, combiner.combine(paid, "u1" to paid, AuthState.Anonymous))
        // Paid for this account: passes; a pending verdict without access wins over a current grant.
        assertEquals(paid, combiner.combine(EntitlementState.None, "u1" to paid, signedIn))
        assertEquals(EntitlementState.None, combiner.combine(paid, "u1" to EntitlementState.None, signedIn))
    }
}
