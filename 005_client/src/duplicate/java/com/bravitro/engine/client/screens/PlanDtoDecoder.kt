/*
 * Turns the result of an already received RPC response into a PlanDto using JsonCodec's Json
 * instance; it can be passed anywhere a suspend function of CoroutineScope is expected.
 */
package com.bravitro.engine.client.screens

import com.bravitro.engine.api.json.JsonCodec
import com.bravitro.engine.api.plan.PlanDto
import com.bravitro.engine.client.net.ClientJsonRpcResponse
import kotlinx.coroutines.CoroutineScope
import kotlinx.serialization.json.JsonNull

/** Decodes the result of an RPC response as a [PlanDto]. */
class PlanDtoDecoder(
    private val response: ClientJsonRpcResponse
) : suspend (CoroutineScope) -> PlanDto {
    /**
     * The scope is ignored; a missing result reaches the serializer as JSON null instead of a
     * Kotlin null.
     */
    override suspend fun invoke(scope: CoroutineScope): PlanDto =
        JsonCodec.json().decodeFromJsonElement(PlanDto.serializer(), response.result ?: JsonNull)
}
