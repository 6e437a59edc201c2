package com.bravitro.engine.client.auth

import co.touchlab.kermit.Logger
import com.bravitro.engine.client.strings.UiString
import java.util.concurrent.CancellationException
import kotlin.time.Duration
import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitCancellation
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.selects.select

/**
 * Tracks the app's authentication state: the current session, the current [AuthStatus] and the
 * authenticated requests that are still waiting in [runWithSession].
 */
object AuthManager {

  private val mutableSession = MutableStateFlow<UiString?>(null)
  private val mutableStatus = MutableStateFlow<AuthStatus?>(null)
  private val mutableListeners = MutableStateFlow<List<PendingAuthRequest>>(emptyList())

  // The session of the current authentication attempt.
  val session: StateFlow<UiString?> = mutableSession.asStateFlow()

  // The current authentication status, if any.
  val status: StateFlow<AuthStatus?> = mutableStatus.asStateFlow()

  // Requests in [runWithSession] that have been waiting longer than [retryDelay].
  val listeners: StateFlow<List<PendingAuthRequest>> = mutableListeners.asStateFlow()

  val retryDelay: Duration = 3.seconds
  val sessionTimeout: Duration = 45.seconds

  private const val PROBE_KEY = "secure-storage-retry-probe"
  private const val PROBE_VALUE = "1"

  /** Record the session the current authentication attempt is bound to. */
  fun setSession(session: UiString) {
    mutableSession.value = session
  }

  /////////////////////////////
  ///// Status transitions
  /////////////////////////////

  /**
   * Report the session of [exception] as the current status.
   *
   * An already-reported [AuthStatus.isSticky] status is kept unless [sticky] is set.
   */
  fun updateStatus(exception: AuthStateException, sticky: Boolean) = mutableStatus.update { previous ->
    if (!sticky && previous?.isSticky() == true) previous
    else AuthStatus(exception.session, sticky)
  }

  /** Clear the status; an already-reported sticky status is kept unless [sticky] is set. */
  fun resetStatus(sticky: Boolean) = mutableStatus.update { previous ->
    if (!sticky && previous?.isSticky() == true) previous
    else null
  }

  /////////////////////////////
  ///// Reporting failures
  /////////////////////////////

  /**
   * Run [block] for [session].
   *
   * With no session, [block] simply runs. Otherwise the request is added to [listeners] once it
   * has been waiting for [retryDelay]; if its completion is signalled (see [completeListeners])
   * before [block] returns, [block] is cancelled and the throwable from [error] is thrown.
   */
  suspend fun <T> runWithSession(
    session: UiString?,
    error: () -> Throwable,
    block: suspend () -> T,
  ): T {
    // With no session the request is never added to listeners, so completeListeners cannot cancel
    // it.
    if (session == null) return block()
    return coroutineScope {
      val pending: PendingAuthRequest = PendingAuthRequest(session)
      // Only requests still running after retryDelay (3 seconds) get registered, so short requests
      // never show up in listeners.
      val job: Job = launch {
        delay(retryDelay)
        mutableListeners.update { current -> current + pending }
        try {
          awaitCancellation()
        } finally {
          // Runs on cancellation too, so a request leaves listeners as soon as it finishes or is
          // abandoned.
          mutableListeners.update { current -> current - pending }
        }
      }
      val deferred = async { block() }

      try {
        // Whichever finishes first wins: the block's value is returned, or a completion signal
        // cancels the block, waits for it to stop, and then throws error().
        select<T> {
          deferred.onAwait { value -> value }
          pending.completion.onAwait {
            deferred.cancelAndJoin()
            throw error()
          }
        }
      } finally {
        // Needed on every exit path: without it coroutineScope would wait forever on
        // awaitCancellation and the request would stay in listeners.
        job.cancel()
      }
    }
  }

  fun completeListeners() {
    // Only requests already in listeners are signalled; requests that have waited less than
    // retryDelay keep running.
    mutableListeners.value.forEach { listener -> listener.completion.complete(Unit) }
  }

  /////////////////////////////
  ///// Secure storage probe
  /////////////////////////////

  /**
   * Write and remove a probe entry to check whether the key-value store works right now.
   *
   * Failures other than cancellation are logged, not thrown.
   */
  suspend fun probeSecureStorage() {
    try {
      val store = KeyValueStore()
      store.set(PROBE_KEY, PROBE_VALUE)
      store.remove(PROBE_KEY)
    } catch (e: Throwable) {
      // Rethrown so that cancelling the caller still stops it, rather than being logged as a
      // storage failure.
      if (e is CancellationException) throw e
      Logger.withTag("SecureStorage").w { "retry: the store still fails (${e::class.simpleName})" }
    }
  }
}
