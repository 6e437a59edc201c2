/*
 * Decodes one JSON-RPC reply's result into a plan list with the shared codec, repeating the decode
 * on every call.
 */
package com.bravitro.engine.client.screens

import com.bravitro.engine.api.ApiJsonHolder.JsonCodec
import com.bravitro.engine.api.plan.PlanListResponse
import com.bravitro.engine.client.net.ClientJsonRpcResponse
import kotlinx.serialization.json.JsonNull

internal class PlanListDecoder(
    private val response: ClientJsonRpcResponse,
) {
    /**
     * A missing result reaches the serializer as JSON null rather than a Kotlin null.
     */
    suspend operator fun invoke(): PlanListResponse =
        JsonCodec.json.decodeFromJsonElement(
            PlanListResponse.serializer(),
            response.result ?: JsonNull,
        )
}
