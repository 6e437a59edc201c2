/*
 * Suspending function object that decodes a JSON-RPC response's result into a PlanDto with the
 * shared EngineJson setup; a missing result becomes JsonNull, which fails to decode into the
 * non-null type.
 */
package com.bravitro.engine.client.screens.chat

import com.bravitro.engine.api.json.EngineJson
import com.bravitro.engine.api.plan.PlanDto
import com.bravitro.engine.client.net.ClientJsonRpcResponse
import kotlinx.coroutines.CoroutineScope
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.decodeFromJsonElement

class PlanDecoder(
    private val response: ClientJsonRpcResponse,
) : suspend (CoroutineScope) -> PlanDto {
    override suspend fun invoke(scope: CoroutineScope): PlanDto =
        EngineJson
            .json()
            .decodeFromJsonElement<PlanDto>(response.result ?: JsonNull)
}
