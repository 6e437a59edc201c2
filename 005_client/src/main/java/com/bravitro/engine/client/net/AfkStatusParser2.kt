package com.bravitro.engine.client.net

import com.bravitro.engine.api.json.EngineJson
import com.bravitro.engine.api.afk.AfkStatusDto
import kotlinx.coroutines.CoroutineScope
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.decodeFromJsonElement

/**
 * Decodes the `result` of a JSON-RPC response into an [AfkStatusDto];
 * a missing result is decoded as JSON null.
 */
class AfkStatusParser2(private val acc: ClientJsonRpcResponse) {
    suspend fun execute(scope: CoroutineScope): AfkStatusDto {
        // A missing result becomes JsonNull, so decoding fails unless AfkStatusDto's serializer
        // accepts JSON null.
        val resultJson = acc.result ?: JsonNull
        return EngineJson.json.decodeFromJsonElement<AfkStatusDto>(resultJson)
    }
}
