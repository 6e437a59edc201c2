/*
 * Defines the items a replay producer emits: events with an optional id, and a single end marker.
 */
package com.bravitro.engine.client.net

import com.bravitro.engine.api.sse.SessionEvent

/**
 * Item of a replay: either a parsed [SessionEvent] with its [Event.id], or the
 * [ReplayComplete] marker.
 */
internal sealed interface ReplayItem {
    data class Event(val id: String?, val event: SessionEvent) : ReplayItem
    data object ReplayComplete : ReplayItem
}
