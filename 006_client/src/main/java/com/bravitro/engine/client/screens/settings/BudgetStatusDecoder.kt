/*
 * Decodes a JSON-RPC response's result into a BudgetStatusResponse using the Json instance from
 * EngineJson.json().
 */
package com.bravitro.engine.client.screens.settings

import com.bravitro.engine.api.json.EngineJson
import com.bravitro.engine.api.cost.BudgetStatusResponse
import com.bravitro.engine.client.net.ClientJsonRpcResponse
import kotlinx.coroutines.CoroutineScope
import kotlinx.serialization.json.JsonNull

internal class BudgetStatusDecoder(val response: ClientJsonRpcResponse) {

    suspend fun decode(scope: CoroutineScope): BudgetStatusResponse {
        // A missing result reaches the serializer as JSON null rather than Kotlin null.
        return EngineJson.json().decodeFromJsonElement(
            deserializer = BudgetStatusResponse.serializer(),
            element = response.result ?: JsonNull
        )
    }
}
