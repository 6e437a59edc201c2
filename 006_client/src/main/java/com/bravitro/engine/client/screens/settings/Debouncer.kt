package com.bravitro.engine.client.screens.settings

import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Debounces values by a [pauseMs] pause before handing them to [send]; failures other than
 * cancellation go to [failed].
 */
internal class Debouncer<T : Any>(
  private val scope: CoroutineScope,
  private val pauseMs: Long,
  private val send: suspend (T) -> Unit,
  private val failed: (Exception) -> Unit,
) {
  /** the value waiting to be sent, if any */
  var pending: T? = null
    private set
  private var job: Job? = null

  /** set the pending value and schedule a debounced send after the pause */
  fun setPending(value: T) {
    pending = value
    // Each call cancels the earlier timer, so only the last value within pauseMs is sent.
    scheduleSend(value, pauseMs)
  }

  /** send the pending value, if any, without the pause */
  fun flush() {
    val value = pending ?: return
    // Still goes through a launched job, so the send happens after this returns.
    scheduleSend(value, 0)
  }

  /** send [value] now, cancel any pending debounce timer */
  suspend fun sendNow(value: T) {
    job?.cancel()
    // Failures from send reach the caller here, not failed.
    pending = null
    send(value)
  }

  /** Launch a coroutine that delays, clears [pending] if it still holds [value], then sends [value]. */
  private fun scheduleSend(value: T, delayMs: Long) {
    job?.cancel()
    job =
      scope.launch {
        delay(delayMs)
        // The check keeps a newer value in pending if one was set meanwhile.
        if (pending == value) {
          pending = null
        }
        try {
          send(value)
        } catch (e: CancellationException) {
          // Rethrown so a job cancelled by a newer schedule ends quietly instead of reaching
          // failed.
          throw e
        } catch (e: Exception) {
          failed(e)
        }
      }
  }
}
