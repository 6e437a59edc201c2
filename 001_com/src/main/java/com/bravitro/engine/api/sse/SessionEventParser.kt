package com.bravitro.engine.api.sse

import com.bravitro.engine.api.json.EngineJson

/** Wire answer type: `"ANSWER"` — the final complete content. */
const val ANSWER_TYPE = "ANSWER"

/**
 * Parse one SSE `data:` payload into a [SessionEvent] using the engine's shared JSON instance.
 *
 * A malformed payload throws the decoder's exception.
 *
 * @param payload the raw SSE `data:` payload (one JSON object).
 * @return the parsed envelope.
 */
fun parseSessionEvent(payload: String): SessionEvent {
    // Unknown keys and leniency follow EngineJson's shared settings, not any setting made here.
    return EngineJson.json.decodeFromString(SessionEvent.serializer(), payload)
}
