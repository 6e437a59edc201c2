/*
 * Decodes a JSON-RPC response's result into follow-up suggestions when invoked. If the response
 * carries no result, JSON null is handed to the decoder in its place.
 */
package com.bravitro.engine.client.screens

import com.bravitro.engine.api.serialization.JsonCodec
import com.bravitro.engine.api.command.FollowUpSuggestions
import com.bravitro.engine.client.net.ClientJsonRpcResponse
import kotlinx.coroutines.CoroutineScope
import kotlinx.serialization.json.JsonNull

class FollowUpSuggestionsDecoder(private val response: ClientJsonRpcResponse) :
        suspend CoroutineScope.() -> FollowUpSuggestions {
    override suspend fun invoke(coroutineScope: CoroutineScope): FollowUpSuggestions =
        JsonCodec.json().decodeFromJsonElement(
            FollowUpSuggestions.serializer(),
            response.result ?: JsonNull
        )
}
