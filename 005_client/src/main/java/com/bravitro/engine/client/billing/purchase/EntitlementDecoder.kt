/*
 * Turns the result of one JSON-RPC response into an entitlement refresh response with the shared
 * EngineJson configuration.
 */
package com.bravitro.engine.client.billing.purchase

import com.bravitro.engine.api.json.EngineJson
import com.bravitro.engine.api.cost.EntitlementRefreshResponse
import com.bravitro.engine.client.net.ClientJsonRpcResponse
import kotlinx.serialization.json.JsonNull

/** See [CatalogDecoder] — same decoding, for an entitlement refresh response. */
class EntitlementDecoder(private val response: ClientJsonRpcResponse) {
    /**
     * Each call decodes again from the held response; nothing is cached between calls.
     */
    fun decode(): EntitlementRefreshResponse =
        EngineJson.json.decodeFromJsonElement(
            EntitlementRefreshResponse.serializer(),
            response.result ?: JsonNull,
        )
}
