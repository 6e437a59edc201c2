package com.bravitro.engine.client.screens.settings

import com.bravitro.engine.api.json.EngineJson
import com.bravitro.engine.api.profile.UserProfileDto
import com.bravitro.engine.client.net.ClientJsonRpcResponse
import kotlinx.coroutines.CoroutineScope
import kotlinx.serialization.json.JsonNull

/** Decodes the response result into a [UserProfileDto]; a missing
 * result is decoded as JSON null. */
internal class UserProfileParser(private val response: ClientJsonRpcResponse) {
    /**
     * A missing result is passed on as JSON null, so the decoder, not this method, reports an
     * absent result.
     */
    suspend fun parseAsync(scope: CoroutineScope): UserProfileDto =
        EngineJson.instance().decodeFromJsonElement(
            UserProfileDto.serializer(),
            response.result ?: JsonNull,
        )
}
