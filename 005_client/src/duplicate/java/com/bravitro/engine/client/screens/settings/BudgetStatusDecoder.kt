/*
 * Turns a JSON-RPC response's result into a BudgetStatusResponse with the shared codec. It is a
 * suspend lambda over a coroutine scope so callers can run it as a coroutine block.
 */
package com.bravitro.engine.client.screens.settings

import com.bravitro.engine.api.json.jsonCodec
import com.bravitro.engine.api.cost.BudgetStatusResponse
import com.bravitro.engine.client.net.ClientJsonRpcResponse
import kotlinx.coroutines.CoroutineScope
import kotlinx.serialization.json.JsonNull

class BudgetStatusDecoder(
    private val response: ClientJsonRpcResponse,
) : suspend CoroutineScope.() -> BudgetStatusResponse {
    override suspend fun invoke(scope: CoroutineScope): BudgetStatusResponse =
        jsonCodec()
            .decodeFromJsonElement(
                deserializer = BudgetStatusResponse.serializer(),
                element = response.result ?: JsonNull,
            )
}
