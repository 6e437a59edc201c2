package com.bravitro.engine.client.billing.purchase

import com.bravitro.engine.api.json.EngineJson
import com.bravitro.engine.api.cost.BillingCatalogResponse
import com.bravitro.engine.client.net.ClientJsonRpcResponse
import kotlinx.serialization.json.JsonNull

/**
 * Turns a billing response's JSON result into the typed DTO. A missing result
 * is decoded as JSON null.
 */
class CatalogDecoder(private val response: ClientJsonRpcResponse) {
    /**
     * A missing result becomes JsonNull, and decoding that with this non-null serializer throws
     * rather than returning null.
     */
    fun decode(): BillingCatalogResponse =
        EngineJson.json.decodeFromJsonElement(
            BillingCatalogResponse.serializer(),
            response.result ?: JsonNull,
        )
}
