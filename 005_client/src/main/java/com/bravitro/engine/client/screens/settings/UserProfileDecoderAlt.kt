/*
 * Decodes a JSON-RPC response's result into a UserProfileDto through EngineJson's Json instance.
 * It is a suspend function taking a coroutine scope that it never reads.
 */
package com.bravitro.engine.client.screens.settings

import com.bravitro.engine.api.json.EngineJson
import com.bravitro.engine.api.profile.UserProfileDto
import com.bravitro.engine.client.net.ClientJsonRpcResponse
import kotlinx.coroutines.CoroutineScope
import kotlinx.serialization.json.JsonNull

class UserProfileDecoderAlt(
    private val response: ClientJsonRpcResponse,
) : suspend (CoroutineScope) -> UserProfileDto {
    override suspend fun invoke(scope: CoroutineScope): UserProfileDto =
        EngineJson.json()
            .decodeFromJsonElement(
                deserializer = UserProfileDto.serializer(),
                element = response.result ?: JsonNull,
            )
}
