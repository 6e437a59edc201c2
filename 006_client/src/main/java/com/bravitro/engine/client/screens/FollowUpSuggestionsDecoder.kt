/*
 * Turns the result of a JSON-RPC response into FollowUpSuggestions, using the shared EngineJson
 * configuration.
 */
package com.bravitro.engine.client.screens

import com.bravitro.engine.api.json.EngineJson
import com.bravitro.engine.api.command.FollowUpSuggestions
import com.bravitro.engine.client.net.ClientJsonRpcResponse
import kotlinx.coroutines.CoroutineScope
import kotlinx.serialization.json.JsonNull

internal class FollowUpSuggestionsDecoder(private val response: ClientJsonRpcResponse) {
    /**
     * An absent result is replaced with JsonNull, so the serializer always receives a JSON
     * element.
     */
    suspend fun decodeFollowUpSuggestions(scope: CoroutineScope): FollowUpSuggestions = EngineJson.json().decodeFromJsonElement(FollowUpSuggestions.serializer(), response.result ?: JsonNull)
}
