/*
 * Decodes a JSON-RPC envelope's result into a SessionResumeResponse using the engine's JSON
 * settings, and passes a missing result on as JSON null.
 */
package com.bravitro.engine.client.screens

import com.bravitro.engine.api.json.EngineJson
import com.bravitro.engine.api.session.SessionResumeResponse
import com.bravitro.engine.client.net.ClientJsonRpcResponse
import kotlinx.serialization.json.JsonNull

private class SessionResumeDecoder(
    private val response: ClientJsonRpcResponse,
) {
    suspend operator fun invoke(): SessionResumeResponse =
        EngineJson.json().decodeFromJsonElement(
            SessionResumeResponse.serializer(),
            response.result ?: JsonNull,
        )
}
