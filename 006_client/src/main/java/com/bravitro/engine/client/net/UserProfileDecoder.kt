/*
 * Decodes the result of the JSON-RPC response passed at construction into a UserProfileDto using
 * the shared engine codec.
 */
package com.bravitro.engine.client.net

import com.bravitro.engine.api.json.EngineJson
import com.bravitro.engine.api.profile.UserProfileDto
import kotlinx.coroutines.CoroutineScope
import kotlinx.serialization.json.JsonNull

internal class UserProfileDecoder(private val response: ClientJsonRpcResponse) {
    // A missing result is decoded as JSON null.
    operator fun invoke(scope: CoroutineScope): UserProfileDto {
        val codec = EngineJson.json()
        val element = response.result ?: JsonNull
        // JsonNull or a mismatched shape throws a serialization exception rather than returning a
        // profile.
        return codec.decodeFromJsonElement(UserProfileDto.serializer(), element)
    }
}
