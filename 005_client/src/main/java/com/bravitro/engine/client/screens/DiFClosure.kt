/*
 * A suspending predicate over stream items that uses matchesSentEvent to test each event against
 * one unconfirmed send and counts the events that do not match.
 */
package com.bravitro.engine.client.screens

import com.bravitro.engine.client.net.StreamItem
import java.util.concurrent.atomic.AtomicReference

internal class DiFClosure(
    private val send: UnconfirmedSend,
    private val unmatched: AtomicReference<Int?>,
) : suspend (StreamItem) -> Boolean {
    /**
     * Items that are neither events nor ReplayComplete return false and leave the count alone.
     */
    override suspend fun invoke(event: StreamItem): Boolean {
        val matched = event is StreamItem.Event && matchesSentEvent(send, event.event)
        // A null count is read as zero, so the first unmatched event stores 1 and the next stores
        // 2.
        if (event is StreamItem.Event && !matched) unmatched.set((unmatched.get() ?: 0) + 1)
        // True once replay completes or an event matches the send.
        return event is StreamItem.ReplayComplete || matched
    }
}
