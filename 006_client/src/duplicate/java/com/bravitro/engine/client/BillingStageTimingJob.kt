/*
 * Times the billing stage: it marks a monotonic clock, verifies the purchase using the signed-in
 * user's JWT, then logs the elapsed milliseconds when debug flags are enabled.
 */
package com.bravitro.engine.client

import com.bravitro.engine.client.auth.AuthState
import com.bravitro.engine.client.billing.BillingManager
import com.bravitro.engine.client.endpoint.DebugFlags
import kotlinx.coroutines.CoroutineScope

internal class BillingStageTimingJob(
    private val billing: BillingManager,
    private val authState: AuthState,
    private val logger: co.touchlab.kermit.Logger,
) {
    suspend fun launchSuspend(scope: CoroutineScope) {
        val stageMark = kotlin.time.TimeSource.Monotonic.markNow()
        // The cast throws ClassCastException when auth state is not SignedIn, so this job must run
        // only after sign-in.
        val signedIn = authState as AuthState.SignedIn
        billing.verifyPurchase(signedIn.jwt)
        if (DebugFlags.isEnabled()) logger.i { "stage=billing ms=${stageMark.elapsedNow().inWholeMilliseconds}" }
    }
}
