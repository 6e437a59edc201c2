package com.bravitro.engine.client.screens

import com.bravitro.engine.api.json.EngineJson
import com.bravitro.engine.api.plan.PlanListResponse
import com.bravitro.engine.client.net.ClientJsonRpcResponse
import kotlinx.coroutines.CoroutineScope
import kotlinx.serialization.json.decodeFromJsonElement

/**
 * Decodes the result of a JSON-RPC response into a [PlanListResponse].
 * A missing result is decoded as JSON null.
 */
internal class PlanListDecoder(
    private val response: ClientJsonRpcResponse,
) : suspend (CoroutineScope) -> PlanListResponse {
    /**
     * A missing result becomes JsonNull; decoding that into PlanListResponse throws, so an empty
     * reply surfaces as a decode failure rather than an empty list.
     */
    override suspend fun invoke(scope: CoroutineScope): PlanListResponse =
        EngineJson.json().decodeFromJsonElement<PlanListResponse>(
            response.result ?: kotlinx.serialization.json.JsonNull,
        )
}
