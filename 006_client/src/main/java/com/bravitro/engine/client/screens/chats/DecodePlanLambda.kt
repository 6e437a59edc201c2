/*
 * Converts a JSON-RPC response's result element into a PlanDto with the shared JsonCodec settings.
 */
package com.bravitro.engine.client.screens.chats

import com.bravitro.engine.api.json.EngineJson
import com.bravitro.engine.api.plan.PlanDto
import com.bravitro.engine.client.net.ClientJsonRpcResponse
import kotlinx.coroutines.CoroutineScope
import kotlinx.serialization.json.JsonNull

/**
 * Decodes the RPC result into a [PlanDto]; a missing result is decoded
 * as JSON null.
 */
class DecodePlanLambda(
    private val response: ClientJsonRpcResponse,
) {
    /**
     * Where the serializer expects an object, a missing result ends in a decoding exception rather
     * than an empty plan.
     */
    suspend fun runDecode(scope: CoroutineScope): PlanDto = EngineJson.json().decodeFromJsonElement(
        PlanDto.serializer(),
        response.result ?: JsonNull,
    )
}
