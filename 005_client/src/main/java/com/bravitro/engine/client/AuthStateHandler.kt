/*
 * Reacts to each auth state. SignedIn records the session user and runs a non-cancellable task.
 * Under the mutex it may mark readiness from a cached entitlement, then suspends in a poll loop.
 * Anonymous tears the session down, and any other state is ignored. Shared atomics and flows carry
 * the session and pending user IDs, the readiness flag and the user-tagged entitlement between
 * this handler and the loop.
 */
package com.bravitro.engine.client

import co.touchlab.kermit.Logger
import com.bravitro.engine.client.auth.AuthManager
import com.bravitro.engine.client.auth.AuthState
import com.bravitro.engine.client.billing.EntitlementValidity
import com.bravitro.engine.client.billing.PlatformBilling
import com.bravitro.engine.client.files.isDevelopmentBuild
import com.bravitro.engine.client.net.AccountStateStore
import com.bravitro.engine.shared.subscription.EntitlementState
import java.util.concurrent.atomic.AtomicReference
import kotlin.Pair
import kotlin.time.Clock
import kotlin.time.TimeSource
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

@Suppress("LongParameterList")
internal class AuthStateHandler(
  private val logger: Logger,
  private val sessionUserId: AtomicReference<String?>,
  private val pendingUserId: AtomicReference<String?>,
  private val mutex: Mutex,
  private val readyFlow: MutableStateFlow<Boolean>,
  private val auth: AuthManager,
  private val entitlementValidity: EntitlementValidity,
  private val entitlementFlow: MutableStateFlow<Pair<String, EntitlementState>?>,
  private val subscriptionApi: AccountStateStore,
  private val billing: PlatformBilling,
  private val startMark: TimeSource.Monotonic.ValueTimeMark,
  private val entitlement: EntitlementState,
  private val elapsed: AtomicReference<Long?>,
) : suspend (AuthState) -> Unit {
  override suspend fun invoke(state: AuthState) {
    when (state) {
      is AuthState.SignedIn -> handleAuthenticated(state)
      AuthState.Anonymous -> handleSignedOut()
      else -> {}
    }
  }

  private suspend fun handleAuthenticated(state: AuthState.SignedIn) {
    if (isDevelopmentBuild()) {
      logger.i { "stage=signed-in ms=${startMark.elapsedNow().inWholeMilliseconds}" }
    }
    // Switching to a different user drops the pending ID. A first sign-in, where the session is
    // null, or the same user keeps it.
    if (sessionUserId.get() != null && sessionUserId.get() != state.userId) {
      pendingUserId.set(null)
    }
    sessionUserId.set(state.userId)

    // Runs to completion even if this collector is cancelled.
    withContext(NonCancellable, ProfileSaveTask(subscriptionApi, state))

    // The user is checked again because auth may have changed while the profile task ran. A cached
    // entitlement only counts if it is tagged with this user's ID.
    mutex.withLock {
      if ((auth.authState.value as? AuthState.SignedIn)?.userId == state.userId) {
        val cached = entitlementFlow.value?.takeIf { it.first == state.userId }?.second
        val hasAccessBefore = cached?.hasAccess == true
        // This shortcut runs only when the cache shows no access but the stored validity still
        // holds at the current wall-clock time.
        if (!hasAccessBefore &&
          entitlementValidity.isValid(state.userId, Clock.System.now())
        ) {
          val restoreMark = TimeSource.Monotonic.markNow()
          subscriptionApi.restoreEncryptedSnapshot(state.userId)
          if (isDevelopmentBuild()) {
            logger.i { "stage=snapshots ms=${restoreMark.elapsedNow().inWholeMilliseconds}" }
          }
          // The check is repeated after the suspending restore, so readiness and the entitlement
          // are only published if the same user is still signed in.
          if ((auth.authState.value as? AuthState.SignedIn)?.userId == state.userId) {
            readyFlow.value = true
            entitlementFlow.value = state.userId to entitlement
            Logger.withTag("AuthResume").i { "[AUTH-RESUME] entitlement=cached" }
          }
        }
      }
    }

    if (isDevelopmentBuild()) {
      logger.i { "stage=authentication ms=${startMark.elapsedNow().inWholeMilliseconds}" }
    }
    // Suspends until the loop block and all its child coroutines finish.
    coroutineScope(
      EntitlementPollLoop(
        pendingUserId,
        state,
        billing,
        logger,
        mutex,
        auth,
        entitlementFlow,
        elapsed,
        subscriptionApi,
        entitlement,
        entitlementValidity,
        readyFlow,
      )
    )
  }

  private suspend fun handleSignedOut() {
    readyFlow.value = false
    // Captured before cleanup. It is true when auth reports no error, and it is later passed to
    // the resume task.
    val showedSignIn = auth.errors.value == null
    // A consumed user ID is used only when no session user exists. It becomes the session user so
    // that the following steps act on it.
    val refusedId = auth.consumeUserId()?.takeIf { sessionUserId.get() == null }
    if (refusedId != null) {
      // Purge the device copies of a session refused with no active user.
      Logger.withTag("AuthResume").i {
        "[AUTH-RESUME] purging the device copies of a session refused before sign-in was shown"
      }
      sessionUserId.set(refusedId)
      withContext(NonCancellable, ResumeFailureLogger(subscriptionApi, refusedId))
    }
    val activeId = sessionUserId.get()
    if (activeId != null) {
      withContext(NonCancellable, AuthResumeTask(subscriptionApi, activeId, showedSignIn))
    }

    // Session-specific cleanup
    val clearedId = sessionUserId.get()
    if (clearedId != null) {
      entitlementValidity.clear(clearedId)
    }
    sessionUserId.set(null)
    pendingUserId.set(null)
    entitlementFlow.value = null
    // Account removal and the billing refresh come last, after every in-memory session value has
    // been reset.
    subscriptionApi.removeAccount()
    billing.refresh()
  }
}
