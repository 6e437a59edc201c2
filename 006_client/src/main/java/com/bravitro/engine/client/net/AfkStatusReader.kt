/*
 * Reads an AfkStatusDto out of the JSON-RPC response given at construction, decoding its result
 * with the engine's shared codec.
 */
package com.bravitro.engine.client.net

import com.bravitro.engine.api.json.EngineJson
import com.bravitro.engine.api.afk.AfkStatusDto
import kotlinx.coroutines.CoroutineScope
import kotlinx.serialization.json.JsonNull

internal class AfkStatusReader(private val response: ClientJsonRpcResponse) {
    // A missing result is decoded as JSON null.
    operator fun invoke(scope: CoroutineScope): AfkStatusDto {
        val codec = EngineJson.json()
        val element = response.result ?: JsonNull
        // Decoding fails with a serialization exception when the element is JsonNull or lacks the
        // DTO's shape.
        return codec.decodeFromJsonElement(AfkStatusDto.serializer(), element)
    }
}
