/*
 * Closed set of stream event kinds: text, metadata payload, heartbeat, end-of-stream marker or
 * error.
 */
package com.bravitro.order66k.api.sse

sealed class SseEvent {
    data class Data(val content: String) : SseEvent()
    data class Metadata(val payload: MetadataPayload) : SseEvent()
    data object Heartbeat : SseEvent()
    data object Done : SseEvent()
    data class Error(val message: String) : SseEvent()
}
