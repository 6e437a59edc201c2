/*
 * Decodes a JSON-RPC response's result into an AfkStatusDto when invoked; the coroutine scope
 * argument goes unused.
 */
package com.bravitro.engine.client.net

import com.bravitro.engine.api.json.EngineJson
import com.bravitro.engine.api.afk.AfkStatusDto
import kotlinx.coroutines.CoroutineScope
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.decodeFromJsonElement

class AfkStatusParser(private val response: ClientJsonRpcResponse) :
    suspend (CoroutineScope) -> AfkStatusDto {
    /**
     * A null result is decoded as JsonNull, not skipped.
     */
    override suspend fun invoke(scope: CoroutineScope): AfkStatusDto =
        EngineJson.json.decodeFromJsonElement<AfkStatusDto>(response.result ?: JsonNull)
}
