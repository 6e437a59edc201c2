package com.bravitro.engine.client.net

import co.touchlab.kermit.Logger
import io.ktor.client.plugins.ResponseException
import java.util.concurrent.CancellationException
import kotlin.random.Random
import kotlin.time.Duration.Companion.milliseconds
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.retryWhen
import kotlinx.serialization.SerializationException

/*
 * SSE stream retry limits and backoff helpers.
 */

private val logger = Logger.withTag("SseRetry")

/**
 * Default retry count for SSE reconnect loops.
 */
const val DEFAULT_RETRIES = 3

// ─── Constants ───────────────────────────────────────────────────────────

/** Default max reconnect attempts. */
const val DEFAULT_MAX_ATTEMPTS: Long = 3L

/** Default base delay for the backoff formula. */
const val DEFAULT_BASE_DELAY_MS: Long = 500L

/** Default cap on the computed backoff delay. */
const val DEFAULT_CAP_DELAY_MS: Long = 30_000L

/** Default jitter fraction; actual delay randomized within ±jitterFraction. */
const val DEFAULT_JITTER_FRACTION: Double = 0.2

/**
 * Default transient-failure classifier. Does not retry:
 *
 *  * [CancellationException] — cooperative cancellation must propagate.
 *  * [SerializationException] — schema drift won't fix itself on retry.
 *  * [ResponseException] with HTTP status 401..403.
 *
 * Everything else retries.
 */
val DEFAULT_SHOULD_RETRY: (cause: Throwable, attempt: Long) -> Boolean = { cause, attempt -> isRetryableError(cause, attempt) }

/**
 * Bounded-retry reconnect strategy with exponential backoff + jitter.
 *
 * `retryWhen` only re-invokes on upstream throws, not on completion.
 *
 * @param maxAttempts Maximum number of retry attempts (default [DEFAULT_MAX_ATTEMPTS]).
 * @param baseDelayMs Delay for the first retry (default [DEFAULT_BASE_DELAY_MS]).
 *   Doubles per attempt up to [capDelayMs].
 * @param capDelayMs Cap on the backoff delay (default [DEFAULT_CAP_DELAY_MS]).
 * @param jitterFraction Fraction of the computed delay used as ±jitter
 *   range (default [DEFAULT_JITTER_FRACTION]). Must be in `[0.0, 1.0]`.
 * @param shouldRetry Predicate deciding whether to retry a given [Throwable].
 * @param onRetry Optional callback fired before each retry delay. Receives the
 *   throwable, attempt number (0-indexed), and next delay (ms).
 * @return A Flow<T> that re-runs the upstream on retryable failure, up to
 *   `maxAttempts` times.
 *
 * @see retryWhen
 */
fun <T> Flow<T>.retryWithBackoff(
    maxAttempts: Long = DEFAULT_MAX_ATTEMPTS,
    baseDelayMs: Long = DEFAULT_BASE_DELAY_MS,
    capDelayMs: Long = DEFAULT_CAP_DELAY_MS,
    strategy: BackoffStrategy = BackoffStrategy.EXPONENTIAL_WITH_JITTER,
    jitterFraction: Double = DEFAULT_JITTER_FRACTION,
    shouldRetry: (cause: Throwable, attempt: Long) -> Boolean = DEFAULT_SHOULD_RETRY,
    onRetry: ((cause: Throwable, attempt: Long, delayMs: Long) -> Unit)? = null,
): Flow<T> = retryWhen { cause, attempt ->
    val retryable = when {
        // Cancellation is never retried, whatever the predicate says.
        cause is CancellationException -> false
        // Delegate to injected predicate (DEFAULT or caller-supplied).
        !shouldRetry(cause, attempt) -> {
            // The predicate receives the 0-indexed attempt, so it can refuse retries before
            // maxAttempts is reached; declines are logged here because retryWhen then rethrows the
            // cause.
            logger.w(cause) {
                "retry declined by predicate (attempt=$attempt): ${cause::class.simpleName} — ${cause.message}"
            }
            false
        }
        // Cap exhausted.
        attempt >= maxAttempts -> {
            // Attempts are 0-indexed, so with maxAttempts 3 the upstream runs at most four times:
            // the first run plus retries at attempts 0, 1 and 2.
            logger.w(cause) {
                "retry cap exhausted (attempt=$attempt >= maxAttempts=$maxAttempts): ${cause::class.simpleName} — ${cause.message}"
            }
            false
        }
        // Retryable: compute backoff + jitter, log, optional callback, suspend.
        else -> {
            // Any invalid parameter makes computeDelay throw from inside retryWhen, which ends the
            // flow with that IllegalArgumentException instead of the original cause.
            val delayMs = computeDelay(
                strategy,
                attempt,
                baseDelayMs,
                capDelayMs,
                jitterFraction,
            )
            logger.w(cause) {
                "reconnect attempt=$attempt in ${delayMs}ms " +
                    "(${cause::class.simpleName}: ${cause.message})"
            }
            // The callback runs before the delay, so it observes each retry even if the collector
            // is cancelled during the wait.
            onRetry?.invoke(cause, attempt, delayMs)
            // delay is cancellable, so cancellation during the backoff stops the retry loop
            // instead of waiting the delay out.
            delay(delayMs.milliseconds)
            true
        }
    }
    retryable
}

/**
 * Compute backoff delay in milliseconds.
 *
 *  - Requires `baseDelayMs >= 0`, `capDelayMs >= baseDelayMs`, and
 *    `jitterFraction in 0.0..1.0`.
 *  - [BackoffStrategy.FIXED]: return [baseDelayMs] unchanged.
 *  - Otherwise: `baseDelayMs * 2^min(attempt, 6)` capped at [capDelayMs],
 *    plus ±[jitterFraction] jitter, never below [baseDelayMs].
 */
private fun computeDelay(
    strategy: BackoffStrategy,
    attempt: Long,
    baseDelayMs: Long,
    capDelayMs: Long,
    jitterFraction: Double,
): Long {
    // These checks run on every retry, not when retryWithBackoff is called, so bad arguments
    // surface only on the first retryable failure.
    require(baseDelayMs >= 0) { "baseDelayMs must be non-negative (got $baseDelayMs)" }
    require(capDelayMs >= baseDelayMs) {
        "capDelayMs ($capDelayMs) < baseDelayMs ($baseDelayMs)"
    }
    require(jitterFraction in 0.0..1.0) { "jitterFraction must be in 0.0..1.0 (got $jitterFraction)" }
    if (strategy == BackoffStrategy.FIXED) return baseDelayMs
    // The shift is capped at 6, a factor of 64, so the shift count stays in range; with base 500
    // the raw values are 500, 1000, 2000 up to 32000, and the 30000 cap applies from attempt 6.
    // The shift itself can still overflow for a very large base before the cap is applied.
    val exponential = minOf(baseDelayMs shl attempt.coerceAtMost(6L).toInt(), capDelayMs)
    // With exponential 2000 and fraction 0.2 the jitter falls in [-400, 400), giving roughly 1600
    // to 2399 ms. The zero check avoids calling nextDouble with an empty range, which would throw.
    val jitter = if (jitterFraction == 0.0) 0L else (exponential * Random.nextDouble(-jitterFraction, jitterFraction)).toLong()
    // Negative jitter on the first attempt would drop below the base, so the result is floored
    // there; jitter can also push the delay up to 20% above capDelayMs.
    return (exponential + jitter).coerceAtLeast(baseDelayMs)
}

// ─── Implementation ──────────────────────────────────────────────────────

/**
 * Classify whether [cause] is a transient error worth retrying. See
 * [DEFAULT_SHOULD_RETRY] for the classification.
 */
private fun isRetryableError(cause: Throwable, attempt: Long): Boolean = when (cause) {
    // Cooperative cancellation must propagate.
    is CancellationException -> false
    // Schema drift won't fix itself on retry — fail fast.
    is SerializationException -> false
    // HTTP 401..403: no point retrying.
    is ResponseException -> when (cause.response.status.value) {
        in 401..403 -> false
        else -> true
    }
    // Everything else retried; maxAttempts caps the retries.
    else -> true
}
