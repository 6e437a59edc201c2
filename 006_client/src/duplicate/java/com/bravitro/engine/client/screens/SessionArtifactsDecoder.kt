/*
 * Decodes one JSON-RPC reply's result into a session artifacts response with the shared codec, on
 * every call.
 */
package com.bravitro.engine.client.screens

import com.bravitro.engine.api.json.EngineJson
import com.bravitro.engine.api.session.SessionArtifactsResponse
import com.bravitro.engine.client.net.ClientJsonRpcResponse
import kotlinx.serialization.json.JsonNull

internal class SessionArtifactsDecoder(
    private val response: ClientJsonRpcResponse,
) {
    /**
     * An absent result is handed to the serializer as JSON null, so the serializer decides the
     * outcome.
     */
    suspend operator fun invoke(): SessionArtifactsResponse =
        EngineJson.json.decodeFromJsonElement(
            SessionArtifactsResponse.serializer(),
            response.result ?: JsonNull,
        )
}
