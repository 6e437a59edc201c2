package com.bravitro.engine.client.net

import com.bravitro.engine.api.json.EngineJson
import com.bravitro.engine.api.sse.SessionEvent
import kotlinx.coroutines.CoroutineScope

/**
 * Decodes a raw session event payload with the shared JSON codec.
 */
internal class DecodeSessionEventLambda(private val payload: String) : suspend (CoroutineScope) -> SessionEvent {
    /**
     * The scope argument is not used.
     */
    override suspend fun invoke(scope: CoroutineScope): SessionEvent {
        val json = EngineJson.json
        // Malformed JSON or a payload not matching the schema throws from invoke rather than
        // returning a value.
        return json.decodeFromString(SessionEvent.serializer(), payload)
    }
}
