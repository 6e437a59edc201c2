/*
 * Turns one raw event payload string into a session event with the shared API Json codec, only
 * when decoding is requested.
 */
package com.bravitro.engine.client.net

import com.bravitro.engine.api.json.EngineJson
import com.bravitro.engine.api.sse.SessionEvent
import kotlinx.coroutines.CoroutineScope

/** Decodes a raw event payload into a [SessionEvent] with the shared API Json instance. */
private class SessionEventDecoder(private val payload: String) {
    fun invokeDecode(scope: CoroutineScope): SessionEvent {
        val json = EngineJson.json()
        json.serializersModule
        // A payload that does not fit the event schema throws here, back to the caller.
        return json.decodeFromString(SessionEvent.serializer(), payload)
    }
}
