/*
 * Decodes the result of a JSON-RPC response into SessionArtifactsResponse using JsonCodec's shared
 * Json instance. It is passed around as a suspend function of a CoroutineScope, but it never uses
 * that scope.
 */
package com.bravitro.engine.client.screens

import com.bravitro.engine.api.json.JsonCodec
import com.bravitro.engine.api.session.SessionArtifactsResponse
import com.bravitro.engine.client.net.ClientJsonRpcResponse
import kotlinx.coroutines.CoroutineScope
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.decodeFromJsonElement

class SessionArtifactsParser(private val response: ClientJsonRpcResponse) :
    suspend (CoroutineScope) -> SessionArtifactsResponse {
    /**
     * An absent result becomes JsonNull, so the serializer decides how a missing payload fails
     * instead of this method returning null.
     */
    override suspend fun invoke(scope: CoroutineScope): SessionArtifactsResponse =
        JsonCodec.json().decodeFromJsonElement<SessionArtifactsResponse>(response.result ?: JsonNull)
}
