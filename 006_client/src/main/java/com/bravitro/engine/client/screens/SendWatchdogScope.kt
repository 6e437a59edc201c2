package com.bravitro.engine.client.screens

import com.bravitro.engine.client.net.PendingRequest
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class SendWatchdogScope(
    private val block: suspend () -> Unit,
    private val request: PendingRequest,
    private val session: ChatViewModel,
) {
    // Runs the block while a watchdog waits for the request; the watchdog is cancelled once the block is done.
    suspend fun runWith(scope: CoroutineScope) {
        val watch = scope.launch { SendWatchdogWaiter(request, session).runWith(this) }
        try {
            block()
        } finally {
            // The watchdog is cancelled whether block() returns or throws.
            watch.cancel()
        }
    }
}
