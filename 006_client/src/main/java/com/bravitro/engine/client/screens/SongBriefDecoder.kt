/*
 * Suspending function object that keeps one RPC response and turns its result into a SongBrief
 * through the shared JsonCodec. Decoding runs again on every invoke, not once when the object is
 * built.
 */
package com.bravitro.engine.client.screens

import com.bravitro.engine.api.json.EngineJson
import com.bravitro.engine.api.media.SongBrief
import com.bravitro.engine.client.net.ClientJsonRpcResponse
import kotlinx.coroutines.CoroutineScope
import kotlinx.serialization.json.JsonNull

// Decodes the RPC result, reading a missing result as JSON null.
class SongBriefDecoder(private val response: ClientJsonRpcResponse) : suspend (CoroutineScope) -> SongBrief {
    override suspend operator fun invoke(scope: CoroutineScope): SongBrief {
        return EngineJson.json().decodeFromJsonElement(SongBrief.serializer(), response.result ?: JsonNull)
    }
}
