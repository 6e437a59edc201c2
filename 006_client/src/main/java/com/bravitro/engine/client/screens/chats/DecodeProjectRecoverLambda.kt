/*
 * Converts the raw result element of a JSON-RPC response into a typed ProjectRecoverResponse using
 * the shared JsonCodec configuration.
 */
package com.bravitro.engine.client.screens.chats

import com.bravitro.engine.api.json.EngineJson
import com.bravitro.engine.api.plan.ProjectRecoverResponse
import com.bravitro.engine.client.net.ClientJsonRpcResponse
import kotlinx.coroutines.CoroutineScope
import kotlinx.serialization.json.JsonNull

/**
 * Decodes the RPC result into a [ProjectRecoverResponse]; a missing
 * result is decoded as JSON null.
 */
class DecodeProjectRecoverLambda(
    private val response: ClientJsonRpcResponse,
) {
    /**
     * If the class serializer expects a JSON object, a missing result makes this call throw
     * instead of returning a value.
     */
    suspend fun runDecode(scope: CoroutineScope): ProjectRecoverResponse = EngineJson.json().decodeFromJsonElement(
        ProjectRecoverResponse.serializer(),
        response.result ?: JsonNull,
    )
}
