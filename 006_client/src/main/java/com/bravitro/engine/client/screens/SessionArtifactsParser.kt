/*
 * Decodes the result of an already received JSON-RPC response into a SessionArtifactsResponse,
 * using the shared codec from EngineJson.json().
 */
package com.bravitro.engine.client.screens

import com.bravitro.engine.api.json.EngineJson
import com.bravitro.engine.api.session.SessionArtifactsResponse
import com.bravitro.engine.client.net.ClientJsonRpcResponse

import kotlinx.serialization.json.JsonNull

private class SessionArtifactsParser(private val response: ClientJsonRpcResponse) {
    suspend fun run(): SessionArtifactsResponse {
        val json = EngineJson.json()
        // A missing result is passed on as JsonNull, not skipped, so the serializer decides the
        // outcome and run never returns null.
        val element = response.result ?: JsonNull
        return json.decodeFromJsonElement(
            SessionArtifactsResponse.serializer(),
            element,
        )
    }
}
