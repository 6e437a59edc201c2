/*
 * Decodes a JSON-RPC response's result into a UserProfileDto with the Json instance from
 * EngineJson.json().
 */
package com.bravitro.engine.client.screens.settings

import com.bravitro.engine.api.json.EngineJson
import com.bravitro.engine.api.profile.UserProfileDto
import com.bravitro.engine.client.net.ClientJsonRpcResponse
import kotlinx.coroutines.CoroutineScope
import kotlinx.serialization.json.JsonNull

internal class UserProfileDecoder(val response: ClientJsonRpcResponse) {

    suspend fun decode(scope: CoroutineScope): UserProfileDto {
        // A missing result reaches the serializer as JSON null, not Kotlin null.
        return EngineJson.json().decodeFromJsonElement(
            deserializer = UserProfileDto.serializer(),
            element = response.result ?: JsonNull
        )
    }
}
