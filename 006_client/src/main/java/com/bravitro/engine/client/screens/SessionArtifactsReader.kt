/*
 * Does the same decoding as SessionArtifactsParser: the result of a received JSON-RPC response
 * becomes a SessionArtifactsResponse through EngineJson.json().
 */
package com.bravitro.engine.client.screens

import com.bravitro.engine.api.json.EngineJson
import com.bravitro.engine.api.session.SessionArtifactsResponse
import com.bravitro.engine.client.net.ClientJsonRpcResponse

import kotlinx.serialization.json.JsonNull

private class SessionArtifactsReader(private val response: ClientJsonRpcResponse) {
    suspend fun run(): SessionArtifactsResponse {
        val json = EngineJson.json()
        // A missing result is decoded as JsonNull, so run either returns a value or lets the
        // serializer's exception propagate.
        val element = response.result ?: JsonNull
        return json.decodeFromJsonElement(
            SessionArtifactsResponse.serializer(),
            element,
        )
    }
}
