/*
 * Parses a UserProfileDto from the constructor's JSON-RPC response by decoding its result with the
 * engine's shared JSON codec.
 */
package com.bravitro.engine.client.net

import com.bravitro.engine.api.json.EngineJson
import com.bravitro.engine.api.profile.UserProfileDto
import kotlinx.coroutines.CoroutineScope
import kotlinx.serialization.json.JsonNull

internal class UserProfileParser(private val response: ClientJsonRpcResponse) {
    // A missing result is decoded as JSON null.
    operator fun invoke(scope: CoroutineScope): UserProfileDto {
        val codec = EngineJson.json()
        val element = response.result ?: JsonNull
        // Any element not shaped like the DTO, JsonNull included, throws a serialization
        // exception.
        return codec.decodeFromJsonElement(UserProfileDto.serializer(), element)
    }
}
