/*
 * Decodes an RPC response's result into a SessionArtifactsResponse through EngineJson's json
 * member, exposed as a suspend function of CoroutineScope that can run as a coroutine block.
 */
package com.bravitro.engine.client.screens

import com.bravitro.engine.api.json.EngineJson
import com.bravitro.engine.api.session.SessionArtifactsResponse
import com.bravitro.engine.client.net.ClientJsonRpcResponse
import kotlinx.coroutines.CoroutineScope
import kotlinx.serialization.json.JsonNull

class SessionArtifactsResultDecoder(
    private val response: ClientJsonRpcResponse
) : suspend (CoroutineScope) -> SessionArtifactsResponse {
    /**
     * The scope parameter is not read; a missing result becomes JSON null before the serializer
     * sees it.
     */
    override suspend fun invoke(scope: CoroutineScope): SessionArtifactsResponse =
        EngineJson.json.decodeFromJsonElement(
            SessionArtifactsResponse.serializer(),
            response.result ?: JsonNull
        )
}
