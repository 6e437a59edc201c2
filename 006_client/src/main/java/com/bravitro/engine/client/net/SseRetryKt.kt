/*
 * Wraps a flow with reconnect logic: retryWithBackoff runs inside retryWhen, and each upstream
 * failure passes, in order, the cancellation check, the retry predicate (defaultShouldRetry by
 * default), the attempt cap, and finally a sleep. The sleep length comes from backoffDelay, which
 * forwards to computeBackoffDelay. No state is kept between attempts except the attempt counter
 * that retryWhen supplies, so the delay depends only on that number. The delay doubles from the
 * base with the exponent clamped at six, is capped, then jittered at random and floored at the
 * base.
 */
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

/**
 * Shared SSE stream-retry harness.
 *
 * [retryWithBackoff] owns the backoff mechanics: exponential/fixed backoff with
 * jitter, the reconnect log line, and the `coerceAtMost(6)` backoff exponent.
 * Callers supply the retry cap, the backoff base/cap delays and an optional
 * [shouldRetry] predicate that decides which errors are retryable.
 */

private val logger: Logger = Logger.withTag("SseRetry")

/**
 * The source of defaultMaxAttempts; retryWhen counts attempts from 0, so a value of 3 allows the
 * retries numbered 0, 1 and 2 and fails on the fourth error.
 */
internal const val maxRetries: Int = 3

/** Default reconnect retry cap for [retryWithBackoff] — [maxRetries] as a `Long`. */
internal const val defaultMaxAttempts: Long = maxRetries.toLong()

/** Default base backoff delay (ms) for [retryWithBackoff]. */
internal const val defaultBaseDelayMs: Long = 500L

/** Default backoff cap delay (ms) for [retryWithBackoff]. */
internal const val defaultCapDelayMs: Long = 30_000L

/** Default backoff jitter fraction (±, multiplicative) for [retryWithBackoff]. */
internal const val defaultJitterFraction: Double = 0.2

/** Default `(cause, attempt) -> retry?` predicate used by [retryWithBackoff]. */
internal val defaultShouldRetry: (cause: Throwable, attempt: Long) -> Boolean = ::shouldRetry

/**
 * Exponential-backoff + jitter retry wrapper for SSE streams.
 *
 * Wraps [flow] in an upstream `retryWhen` block that:
 *   1. Short-circuits immediately on [CancellationException] — cancellation is
 *      part of structured concurrency and must propagate, never be caught.
 *   2. Calls [shouldRetry] to decide whether this error class is retryable.
 *   3. Enforces [maxAttempts] — once the attempt count reaches it the flow fails.
 *   4. Computes [backoffDelay], calls [onRetry] with the cause, attempt number and
 *      delay, then sleeps before the next retry.
 *
 * @param flow The upstream flow to retry.
 * @param maxAttempts Retries stop once the attempt count reaches this value.
 *   Defaults to 3.
 * @param baseDelayMs The delay in milliseconds for the first attempt (used
 *   directly when [strategy] is [BackoffStrategy.FIXED]; the starting point for
 *   [BackoffStrategy.EXPONENTIAL_WITH_JITTER]).
 * @param capDelayMs The maximum delay. The computed delay is `min(base * 2^min(attempt, 6), cap)`.
 * @param strategy The backoff strategy to use.
 * @param jitterFraction `0.0..1.0`. When > 0, the raw delay is multiplied by a
 *   random factor drawn uniformly from
 *   `1 - jitterFraction ..< 1 + jitterFraction`. Default `0.2` (± 20%).
 * @param shouldRetry Predicate evaluated on each error. Receives the error and
 *   the attempt count. Return `true` to retry, `false` to propagate.
 *   The default is [defaultShouldRetry].
 * @param onRetry Optional observer called before each delay with the error,
 *   attempt number, and the computed delay. Useful for structured logging.
 */
internal fun <T> Flow<T>.retryWithBackoff(
    maxAttempts: Long = defaultMaxAttempts,
    baseDelayMs: Long = defaultBaseDelayMs,
    capDelayMs: Long = defaultCapDelayMs,
    strategy: BackoffStrategy = BackoffStrategy.EXPONENTIAL_WITH_JITTER,
    jitterFraction: Double = defaultJitterFraction,
    shouldRetry: (cause: Throwable, attempt: Long) -> Boolean = defaultShouldRetry,
    onRetry: ((cause: Throwable, attempt: Long, delayMs: Long) -> Unit)? = null,
): Flow<T> = retryWhen { cause, attempt ->
    // CancellationException always propagates — structured concurrency backbone.
    if (cause is CancellationException) return@retryWhen false

    // Predicate: does this error class warrant a retry?
    if (!shouldRetry(cause, attempt)) {
        // Returning false makes retryWhen rethrow this same cause downstream, so the caller sees
        // the original error unchanged.
        logger.w(cause) { "retry declined by predicate (attempt=$attempt): ${cause::class.simpleName} — ${cause.message}" }
        return@retryWhen false
    }

    // Max-attempts cap: once the attempt count reaches it, give up.
    if (attempt >= maxAttempts) {
        // The predicate runs before this cap, so a non-retryable error is always logged as
        // declined, even when the cap is already reached.
        logger.w(cause) {
            "retry cap exhausted (attempt=$attempt >= maxAttempts=$maxAttempts): " +
                "${cause::class.simpleName} — ${cause.message}"
        }
        // Rethrows the last cause; the flow then completes with that error instead of a wrapped
        // one.
        return@retryWhen false
    }

    // The delay uses the raw 0-based attempt, so the first retry waits about baseDelayMs and later
    // retries double from there.
    val delayMs = backoffDelay(strategy, attempt, baseDelayMs, capDelayMs, jitterFraction)
    logger.w(cause) { "reconnect attempt=$attempt in ${delayMs}ms (${cause::class.simpleName}: ${cause.message})" }
    // onRetry runs before the sleep, so an observer sees each reconnect as soon as it is
    // scheduled.
    onRetry?.invoke(cause, attempt, delayMs)
    // delay suspends cooperatively, so a cancellation during the wait ends the flow instead of
    // starting another attempt.
    delay(delayMs.milliseconds)
    true
}

/**
 * Default retry predicate. Retries every transient upstream error while
 * refusing to retry on errors that deterministically repeat the same result.
 *
 * Short-circuits without retry on:
 *  - [CancellationException] — structured concurrency, always propagate.
 *  - [SerializationException] — a JSON-shape mismatch is a codec/schema bug;
 *    reconnecting re-fetches the same malformed payload every time.
 *  - HTTP 401 / 402 / 403 [ResponseException] — auth/authz won't fix itself on
 *    reconnect; surface so the caller can re-auth / re-authorize.
 *
 * HTTP 404 is not short-circuited here (it is retryable).
 */
private fun shouldRetry(e: Throwable, l: Long): Boolean {
    // Checked again here so that a custom caller of this predicate can never retry a cancellation
    // either.
    if (e is CancellationException) return false
    if (e is SerializationException) return false
    // Only the status codes 401, 402 and 403 stop retries; every other HTTP status falls through
    // to true.
    if (e is ResponseException && e.response.status.value in 401..403) return false
    return true
}

/**
 * Backoff delay for a retry [attempt], as one query (delegates to
 * [computeBackoffDelay]).
 */
internal fun backoffDelay(
    strategy: BackoffStrategy,
    attempt: Long,
    baseDelayMs: Long,
    capDelayMs: Long,
    jitterFraction: Double,
): Long = computeBackoffDelay(strategy, attempt, baseDelayMs, capDelayMs, jitterFraction)

/**
 * Computes the delay in milliseconds for the given [attempt] number.
 *
 * | Strategy | Formula |
 * |---|---|
 * | [BackoffStrategy.FIXED] | `base` |
 * | otherwise | `min(base * 2^min(attempt, 6), cap) * random(1 - j, 1 + j)` |
 *
 * The return value is coerced to at least [baseDelayMs].
 */
private fun computeBackoffDelay(
    strategy: BackoffStrategy,
    attempt: Long,
    baseDelayMs: Long,
    capDelayMs: Long,
    jitterFraction: Double,
): Long {
    // A failed require throws IllegalArgumentException from inside retryWhen, which then fails the
    // flow in place of the original cause.
    require(baseDelayMs >= 0L) { "baseDelayMs must be non-negative (got $baseDelayMs)" }
    require(capDelayMs >= baseDelayMs) { "capDelayMs ($capDelayMs) < baseDelayMs ($baseDelayMs)" }
    require(jitterFraction in 0.0..1.0) { "jitterFraction must be in 0.0..1.0 (got $jitterFraction)" }

    // Both the result and the jitter are truncated toward zero, and the floor at the base means
    // that downward jitter never brings a delay below baseDelayMs.
    return when (strategy) {
        // FIXED ignores attempt, cap and jitter; it returns the base on every retry.
        BackoffStrategy.FIXED -> baseDelayMs

        else -> {
            val raw = baseDelayMs shl attempt.coerceAtMost(6L).toInt()
            val capped = minOf(raw, capDelayMs)

            // Jitter: multiply by a uniformly-random factor in [1-j, 1+j).
            val jitter = if (jitterFraction == 0.0) {
                // Skips the random draw when jitter is zero, because Random.nextDouble(from,
                // until) throws when until is not greater than from.
                0L
            } else {
                val lo = -jitterFraction
                val hi = jitterFraction
                // The factor lies in [-j, j), and adding capped * factor gives the documented
                // [1-j, 1+j) multiplier; with 2000 and j 0.2, the result lies in 1600 up to 2400.
                val factor = Random.nextDouble(lo, hi)
                (capped * factor).toLong()
            }

            (capped + jitter).coerceAtLeast(baseDelayMs)
        }
    }
}
