package com.bravitro.engine.client.screens

import com.bravitro.engine.client.net.PendingRequest
import kotlinx.coroutines.CoroutineScope

internal class SendWatchdogWaiter(
    private val request: PendingRequest,
    private val session: ChatViewModel,
) {
    // Fails the send when the request has not left within 10 seconds.
    suspend fun runWith(scope: CoroutineScope) {
        // A false result from awaitPositiveCount logs a warning and throws ScreenError; a true result
        // returns with nothing logged.
        if (!request.awaitPositiveCount(timeoutMillis = 10_000)) {
            session.logger.w { "[SEND] degraded: no request of the new chat left 10 s after Send; the words go back" }
            throw ScreenError()
        }
    }
}
