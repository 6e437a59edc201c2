/*
 * Repeats a billing sync until the tracked token equals the signed-in token, pausing between
 * rounds. A billing timing job runs alongside in the caller's scope. The loop shares trackedJwt
 * with the sync job and rechecks it after each sync. loadingFlow is raised when a sync times out
 * or the pause has grown, and cleared on exit.
 */
package com.bravitro.engine.client

import co.touchlab.kermit.Logger
import com.bravitro.engine.client.auth.AuthState
import com.bravitro.engine.client.auth.AuthManager
import com.bravitro.engine.client.billing.BillingManager
import com.bravitro.engine.client.billing.EntitlementCache
import com.bravitro.engine.client.net.AccountStateStore
import com.bravitro.engine.shared.subscription.EntitlementState
import kotlin.Pair
import kotlin.jvm.internal.Ref
import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.sync.Mutex

class TimeoutBackoffLoop(
    private val trackedJwt: Ref.ObjectRef<String>,
    private val authState: AuthState,
    private val loadingFlow: MutableStateFlow<Boolean>,
    private val billingManager: BillingManager,
    private val logger: Logger,
    private val mutex: Mutex,
    private val authManager: AuthManager,
    private val entitlementFlow: MutableStateFlow<Pair<String, EntitlementState>>,
    private val elapsedRef: Ref.LongRef,
    private val speechTokenClient: AccountStateStore,
    private val entitlementState: EntitlementState,
    private val entitlementCache: EntitlementCache,
    private val stalledFlow: MutableStateFlow<Boolean>,
    private val resumeChannel: Channel<Unit>
) {
    suspend fun runWith(scope: CoroutineScope) {
        scope.launch { BillingStageTimingJob(billingManager, authState, logger).launchSuspend(this) }
        // Retry until the tracked token matches the signed-in one, doubling the wait each round (capped at 30 s).
        var waitSeconds = 2
        // authState must be AuthState.SignedIn, or this cast throws.
        while (trackedJwt.element != (authState as AuthState.SignedIn).jwt) {
            // syncOk is true only when the block returns a non-null value before
            // BootstrapTimeouts.current() elapses.
            val syncOk = withTimeoutOrNull(BootstrapTimeouts.current()) { BillingSyncResultJob(mutex, authManager, entitlementFlow, elapsedRef, speechTokenClient, entitlementState, entitlementCache, trackedJwt, stalledFlow, logger).launchSuspend(this) } != null
            // Leaves before pausing if that sync matched the tokens, so no loading flag or wait
            // follows.
            if (trackedJwt.element == (authState as AuthState.SignedIn).jwt) break
            if (syncOk) {
                // After a successful sync, the flag is raised only from the second round on (wait
                // 4 s). A timed-out sync raises it at once.
                if (waitSeconds >= 4) loadingFlow.value = true
            } else loadingFlow.value = true
            // Pauses for waitSeconds, or less if ChannelAwaitJob(resumeChannel) completes first.
            withTimeoutOrNull(waitSeconds.seconds) { ChannelAwaitJob(resumeChannel).launchSuspend(this) }
            // The pauses run 2, 4, 8, 16, then 30 seconds each round after that.
            waitSeconds = minOf(waitSeconds * 2, 30)
        }
        // This is reached through the break and through the loop condition alike.
        loadingFlow.value = false
    }
}
