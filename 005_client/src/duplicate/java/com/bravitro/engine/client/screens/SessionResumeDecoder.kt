/*
 * Acts as a suspend function value taking a coroutine scope, so response decoding can be passed
 * wherever such a block is expected.
 */
package com.bravitro.engine.client.screens

import com.bravitro.engine.api.json.JsonCodec
import com.bravitro.engine.api.session.SessionResumeResponse
import com.bravitro.engine.client.net.ClientJsonRpcResponse
import kotlinx.coroutines.CoroutineScope
import kotlinx.serialization.json.JsonNull

/** Decodes the response's result (JSON null when absent) into a [SessionResumeResponse]. */
class SessionResumeDecoder(private val response: ClientJsonRpcResponse) :
    suspend (CoroutineScope) -> SessionResumeResponse {
    /**
     * The scope goes unused; decoding uses JsonCodec's shared Json instance, and an element that
     * doesn't fit the serializer makes this call throw.
     */
    override suspend fun invoke(scope: CoroutineScope): SessionResumeResponse =
        JsonCodec.json().decodeFromJsonElement(SessionResumeResponse.serializer(), response.result ?: JsonNull)
}
