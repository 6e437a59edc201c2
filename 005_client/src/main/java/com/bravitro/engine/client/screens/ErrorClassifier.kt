package com.bravitro.engine.client.screens

import com.bravitro.engine.client.net.ApiException
import com.bravitro.engine.client.net.SessionExpiredException
import kotlin.coroutines.cancellation.CancellationException

/**
 * Which failed requests may be sent once more: never after a cancellation or an expired session;
 * after an API error only when it is a server error; any other failure (no reply) may.
 */
internal object ErrorClassifier {
    fun isRetryable(e: Throwable): Boolean = when (e) {
        is CancellationException, is SessionExpiredException -> false
        is ApiException -> e.isServerError
        else -> true
    }
}
