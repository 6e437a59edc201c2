package com.bravitro.engine.client.net

import io.ktor.client.request.HttpRequest
import java.io.IOException

/**
 * Maps a transport-level exception raised for a request to
 * [TransportException]. Any other failure is left alone.
 */
internal class IoErrorMapper {
    suspend fun handleError(exception: Throwable, request: HttpRequest) {
        // Any other failure returns normally, so the caller's original exception propagates
        // unchanged.
        if (exception is IOException) {
            throw TransportException(exception)
        }
    }
}
