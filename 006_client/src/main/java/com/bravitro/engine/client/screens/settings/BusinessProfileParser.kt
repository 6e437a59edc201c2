package com.bravitro.engine.client.screens.settings

import com.bravitro.engine.api.json.EngineJson
import com.bravitro.engine.api.profile.BusinessProfileDto
import com.bravitro.engine.client.net.ClientJsonRpcResponse
import kotlinx.coroutines.CoroutineScope
import kotlinx.serialization.json.JsonNull

/** Decodes the response result into a [BusinessProfileDto]; a missing
 * result is decoded as JSON null. */
internal class BusinessProfileParser(private val response: ClientJsonRpcResponse) {
    /**
     * A missing result reaches the decoder as JSON null, so an absent result shows up as a
     * decoding exception here.
     */
    suspend fun parseAsync(scope: CoroutineScope): BusinessProfileDto =
        EngineJson.instance().decodeFromJsonElement(
            BusinessProfileDto.serializer(),
            response.result ?: JsonNull,
        )
}
