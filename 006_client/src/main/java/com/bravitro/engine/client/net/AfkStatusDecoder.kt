/*
 * Turns the held JSON-RPC response's result into an AfkStatusDto using the shared engine codec.
 */
package com.bravitro.engine.client.net

import com.bravitro.engine.api.json.EngineJson
import com.bravitro.engine.api.afk.AfkStatusDto
import kotlinx.coroutines.CoroutineScope
import kotlinx.serialization.json.JsonNull

internal class AfkStatusDecoder(private val response: ClientJsonRpcResponse) {
    // A missing result is decoded as JSON null.
    operator fun invoke(scope: CoroutineScope): AfkStatusDto {
        val codec = EngineJson.json()
        val element = response.result ?: JsonNull
        // JsonNull or a mismatched shape throws a serialization exception here rather than
        // returning a value.
        return codec.decodeFromJsonElement(AfkStatusDto.serializer(), element)
    }
}
