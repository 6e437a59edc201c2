package com.bravitro.engine.client.net

import com.bravitro.engine.api.sse.SessionEvent

/**
 * The stream carries either typed server events or a single marker that replay has finished.
 */
internal sealed interface StreamItem {
    /** A typed event from the server together with its SSE event id. */
    data class Event(val id: String?, val event: SessionEvent) : StreamItem

    /** Marks that the replay of earlier events is complete. */
    data object ReplayComplete : StreamItem
}
