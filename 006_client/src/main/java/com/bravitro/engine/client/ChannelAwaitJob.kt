/*
 * Suspends until one Unit arrives on the channel and consumes it; receive throws if the channel is
 * closed.
 */
package com.bravitro.engine.client

import kotlinx.coroutines.CoroutineScope

internal class ChannelAwaitJob(
    private val channel: kotlinx.coroutines.channels.Channel<Unit>,
) {
    suspend fun launchSuspend(scope: CoroutineScope) {
        channel.receive()
    }
}
