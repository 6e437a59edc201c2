/*
 * Makes one automatic reconnect attempt for a dropped chat. It waits through awaitOnline, then
 * reopens the chat only if the device is online and the session's opening state is still FAILED.
 */
package com.bravitro.engine.client.screens

import com.bravitro.engine.client.platform.awaitOnline
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.update

internal class ChatReconnectTask(private val delayMs: Long, private val chat: ChatViewModel) :
    suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // The Boolean result only marks the log line as a network or timer trigger and plays no
        // part in the reopen decision.
        val networkTrigger = awaitOnline(delayMs)
        // Checked after the wait, because the session may have recovered or gone offline while
        // this task waited.
        val stillDroppedAndOnline =
            chat.networkMonitor().isOnline() && chat.sessionFlow.value.opening == LoadState.FAILED
        if (stillDroppedAndOnline) {
            chat.logger().i {
                "reopening chat by itself: attempt=${chat.reconnectAttempts()} trigger=${if (networkTrigger) "network" else "timer"}"
            }
            // Sets the reopening state and clears the old error before the reopen call.
            chat.sessionFlow.update { it.copy(reopening = true, connectionError = null) }
            chat.reopenChat(autoSend = true, quiet = true)
        }
    }
}
