/*
 * Reacts to one auth state at a time, using shared refs, flows and a mutex owned by the caller. On
 * a sign-in it records the jwt, syncs the token without cancellation, and then, under the lock,
 * restores and publishes a cached entitlement only while the same jwt stays signed in. After that
 * it runs TimeoutBackoffLoop with the same shared state. On sign-out it clears readiness, resumes
 * or purges device copies for the last known id, drops cached access and resyncs purchases. Any
 * other state is ignored.
 */
package com.bravitro.engine.client

import co.touchlab.kermit.Logger
import com.bravitro.engine.client.auth.AuthState
import com.bravitro.engine.client.auth.AuthManager
import com.bravitro.engine.client.billing.BillingManager
import com.bravitro.engine.client.billing.EntitlementCache
import com.bravitro.engine.client.endpoint.DebugFlags
import com.bravitro.engine.client.net.AccountStateStore
import com.bravitro.engine.shared.subscription.EntitlementState
import kotlin.Pair
import kotlin.jvm.internal.Ref
import kotlin.time.Clock
import kotlin.time.TimeSource
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

/**
 * Handles a sign-in or sign-out event of the auth resume flow.
 */
internal class AuthResumeFlow(
    val logger: Logger,
    val userIdRef: Ref.ObjectRef<String?>,
    val pendingUserIdRef: Ref.ObjectRef<String?>,
    val lock: Mutex,
    val readyFlag: MutableStateFlow<Boolean>,
    val session: AuthManager,
    val billingCache: EntitlementCache,
    val snapshots: MutableStateFlow<Pair<String, EntitlementState>?>,
    val entitlementClient: AccountStateStore,
    val billing: BillingManager,
    val startMark: TimeSource.Monotonic.ValueTimeMark,
    val entitlement: EntitlementState,
    val fresh: MutableStateFlow<Boolean>,
    val resumePoint: Ref.LongRef,
    val event: Channel<Unit>,
) {
    /**
     * Suspends until the whole branch finishes, so for a sign-in it returns only after
     * TimeoutBackoffLoop and its children complete.
     */
    suspend operator fun invoke(authState: AuthState) {
        when (authState) {
            is AuthState.SignedIn -> {
                if (DebugFlags.isEnabled()) logger.i { "stage=signed-in ms=${startMark.elapsedNow().inWholeMilliseconds}" }
                // Signing in as another user drops the pending user id.
                if (userIdRef.element != null && userIdRef.element != authState.jwt) pendingUserIdRef.element = null
                // The Anonymous branch later reads this value to decide whose device copies to
                // resume and whose validUntil to clear.
                userIdRef.element = authState.jwt
                // NonCancellable lets the token sync finish even if the collecting coroutine is
                // cancelled during the switch.
                withContext(NonCancellable) {
                    TokenSyncJob(entitlementClient, authState)()
                }
                // Resume the cached entitlement only if this user still has a valid grant.
                lock.withLock {
                    // The session is read again because it may have changed while the token sync
                    // was suspended.
                    val stillCurrent = session.webSessionState.value as? AuthState.SignedIn
                    // This is true only when the snapshot belongs to this jwt and has access, so a
                    // null snapshot or another user's snapshot gives false; for example, ("a",
                    // access) with jwt "a" gives true, which skips the restore.
                    val alreadyEntitled = snapshots.value?.takeIf { (uid, _) -> uid == authState.jwt }?.second?.hasAccess
                        ?: false
                    val validSnapshotExists = stillCurrent?.jwt == authState.jwt &&
                        !alreadyEntitled &&
                        billingCache.isEntitled(authState.jwt, Clock.System.now())
                    if (validSnapshotExists) {
                        // A separate mark makes the log measure only restoreSnapshot.
                        val snapshotMark = TimeSource.Monotonic.markNow()
                        entitlementClient.restoreSnapshot(authState.jwt)
                        if (DebugFlags.isEnabled()) logger.i { "stage=snapshots ms=${snapshotMark.elapsedNow().inWholeMilliseconds}" }
                        // Publish only if the same user is still signed in.
                        val stillSignedInAfter = session.webSessionState.value as? AuthState.SignedIn
                        // restoreSnapshot suspends, so a sign-out or a user switch may have
                        // happened in between.
                        if (stillSignedInAfter?.jwt == authState.jwt) {
                            readyFlag.value = true
                            // The constructor's entitlement is paired with this jwt.
                            snapshots.value = authState.jwt to entitlement
                            Logger.withTag("AuthResume").i {
                                "[AUTH-RESUME] entitlement=cached"
                            }
                        }
                    }
                }
                if (DebugFlags.isEnabled()) logger.i { "stage=authentication ms=${startMark.elapsedNow().inWholeMilliseconds}" }
                // coroutineScope keeps this call from returning before any child the loop launches
                // has finished.
                coroutineScope {
                    TimeoutBackoffLoop(
                        pendingUserIdRef = pendingUserIdRef,
                        authState = authState,
                        fresh = fresh,
                        billing = billing,
                        logger = logger,
                        lock = lock,
                        session = session,
                        snapshots = snapshots,
                        resumePoint = resumePoint,
                        entitlementClient = entitlementClient,
                        entitlement = entitlement,
                        billingCache = billingCache,
                        readyFlag = readyFlag,
                        event = event,
                    ).invoke()
                }
            }

            AuthState.Anonymous -> {
                readyFlag.value = false
                // This is captured before the purge and resume calls, and its value is passed to
                // ResumeWithCheck.
                val noAuthError = session.errors.value == null
                // A pending user id is purged only when no user id is known here.
                val refused = session.consumeUserId().takeIf { userIdRef.element == null }
                if (refused != null) {
                    Logger.withTag("AuthResume").i {
                        "[AUTH-RESUME] purging the device copies of a session refused " +
                            "before sign-in was shown"
                    }
                    // Storing it here makes the resume and validUntil-clear steps below act on the
                    // refused id as well.
                    userIdRef.element = refused
                    withContext(NonCancellable) { SnapshotPurgeFailureLog(entitlementClient, refused)() }
                }
                userIdRef.element?.let {
                    withContext(NonCancellable) { ResumeWithCheck(entitlementClient, it, noAuthError)() }
                }
                // This runs before the id is reset, because it needs the old id.
                userIdRef.element?.let(billingCache::clearValidUntil)
                userIdRef.element = null
                pendingUserIdRef.element = null
                // Clear the previous account's cached access.
                snapshots.value = null
                // The token, account listeners and purchases are reset only after all per-user
                // state has been cleared.
                entitlementClient.resetLastSeenToken()
                entitlementClient.notifyAccountChanged()
                billing.syncPurchases()
            }

            else -> Unit
        }
    }
}
