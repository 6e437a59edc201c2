/*
 * Decodes an RPC response's result into a SessionArtifactsResponse with JsonCodec's Json instance,
 * packaged as a suspend function of CoroutineScope so it can run inside a coroutine block.
 */
package com.bravitro.engine.client.screens

import com.bravitro.engine.api.json.JsonCodec
import com.bravitro.engine.api.session.SessionArtifactsResponse
import com.bravitro.engine.client.net.ClientJsonRpcResponse
import kotlinx.coroutines.CoroutineScope
import kotlinx.serialization.json.JsonNull

class SessionArtifactsDecoder(
    private val response: ClientJsonRpcResponse
) : suspend (CoroutineScope) -> SessionArtifactsResponse {
    /**
     * The scope argument is unused, and an absent result is handed to the serializer as JSON null.
     */
    override suspend fun invoke(scope: CoroutineScope): SessionArtifactsResponse =
        JsonCodec.json().decodeFromJsonElement(
            SessionArtifactsResponse.serializer(),
            response.result ?: JsonNull
        )
}
