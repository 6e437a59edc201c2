package com.bravitro.engine.client.screens

import com.bravitro.engine.client.screens.isRetryable as isRetryableFailure

/**
 * Which failed requests may be sent once more: the send rule of [isRetryableFailure] (never after a
 * cancellation, an expired session or a declined AI permission; after an API error only when it is
 * a server error; any other failure (no reply) may).
 */
internal object ErrorClassifier {
    fun isRetryable(e: Throwable): Boolean = isRetryableFailure(e)
}
