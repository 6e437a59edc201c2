/*
 * Maps a JSON-RPC response to an ImageGenerationStatus by decoding its result with EngineJson; a
 * missing result reaches the serializer as JsonNull, not Kotlin null.
 */
package com.bravitro.engine.client.screens

import com.bravitro.engine.api.json.EngineJson
import com.bravitro.engine.api.image.ImageGenerationStatus
import com.bravitro.engine.client.net.ClientJsonRpcResponse
import kotlinx.serialization.json.JsonNull

private fun decodeStatusU(response: ClientJsonRpcResponse): ImageGenerationStatus =
    EngineJson.json.decodeFromJsonElement(
        ImageGenerationStatus.serializer(),
        response.result ?: JsonNull,
    )
