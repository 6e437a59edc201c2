package com.bravitro.engine.client.screens

import com.bravitro.engine.api.json.EngineJson
import com.bravitro.engine.api.media.SongBrief
import com.bravitro.engine.client.net.ClientJsonRpcResponse
import kotlinx.coroutines.CoroutineScope
import kotlinx.serialization.json.JsonNull

/**
 * Parses a [SongBrief] from a [ClientJsonRpcResponse] result; a missing result is decoded as JSON null.
 */
class SongBriefParser(private val response: ClientJsonRpcResponse) : suspend (CoroutineScope) -> SongBrief {
    /**
     * The scope argument is unused; only the function type requires it. A null result becomes
     * JsonNull, so decoding fails unless the serializer accepts null.
     */
    override suspend fun invoke(scope: CoroutineScope): SongBrief = EngineJson.json().decodeFromJsonElement(
        SongBrief.serializer(),
        response.result ?: JsonNull,
    )
}
