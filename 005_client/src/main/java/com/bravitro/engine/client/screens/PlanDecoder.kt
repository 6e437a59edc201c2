package com.bravitro.engine.client.screens

import com.bravitro.engine.api.json.EngineJson
import com.bravitro.engine.api.plan.PlanDto
import com.bravitro.engine.client.net.ClientJsonRpcResponse
import kotlinx.coroutines.CoroutineScope
import kotlinx.serialization.json.decodeFromJsonElement

/**
 * Decodes the result of a JSON-RPC response into a [PlanDto].
 * A missing result is decoded as JSON null.
 */
internal class PlanDecoder(
    private val response: ClientJsonRpcResponse,
) : suspend (CoroutineScope) -> PlanDto {
    /**
     * A missing result becomes JsonNull, which fails to decode into a non-null PlanDto, so the
     * caller gets a serialization exception instead of a null plan.
     */
    override suspend fun invoke(scope: CoroutineScope): PlanDto =
        EngineJson.json().decodeFromJsonElement<PlanDto>(
            response.result ?: kotlinx.serialization.json.JsonNull,
        )
}
