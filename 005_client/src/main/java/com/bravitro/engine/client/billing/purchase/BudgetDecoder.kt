/*
 * Turns the result of one JSON-RPC response into a budget status with the shared EngineJson
 * configuration.
 */
package com.bravitro.engine.client.billing.purchase

import com.bravitro.engine.api.json.EngineJson
import com.bravitro.engine.api.cost.BudgetStatusResponse
import com.bravitro.engine.client.net.ClientJsonRpcResponse
import kotlinx.serialization.json.JsonNull

/** See [CatalogDecoder] — same decoding, for a budget status response. */
class BudgetDecoder(private val response: ClientJsonRpcResponse) {
    /**
     * Each call decodes again from the held response; nothing is cached between calls.
     */
    fun decode(): BudgetStatusResponse =
        EngineJson.json.decodeFromJsonElement(
            BudgetStatusResponse.serializer(),
            response.result ?: JsonNull,
        )
}
