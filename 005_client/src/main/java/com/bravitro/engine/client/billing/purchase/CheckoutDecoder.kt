/*
 * Turns the result of one JSON-RPC response into a checkout response with the shared EngineJson
 * configuration.
 */
package com.bravitro.engine.client.billing.purchase

import com.bravitro.engine.api.json.EngineJson
import com.bravitro.engine.api.cost.BillingCheckoutResponse
import com.bravitro.engine.client.net.ClientJsonRpcResponse
import kotlinx.serialization.json.JsonNull

/** See [CatalogDecoder] — same decoding, for a checkout response. */
class CheckoutDecoder(private val response: ClientJsonRpcResponse) {
    /**
     * Each call decodes again from the held response; nothing is cached between calls.
     */
    fun decode(): BillingCheckoutResponse =
        EngineJson.json.decodeFromJsonElement(
            BillingCheckoutResponse.serializer(),
            response.result ?: JsonNull,
        )
}
