/*
 * Decodes the result of a JSON-RPC response into an ImageGenerationStatus with EngineJson; when
 * the result is null, JsonNull is given to the serializer.
 */
package com.bravitro.engine.client.screens

import com.bravitro.engine.api.json.EngineJson
import com.bravitro.engine.api.image.ImageGenerationStatus
import com.bravitro.engine.client.net.ClientJsonRpcResponse
import kotlinx.serialization.json.JsonNull

private fun decodeStatusL(response: ClientJsonRpcResponse): ImageGenerationStatus =
    EngineJson.json.decodeFromJsonElement(
        ImageGenerationStatus.serializer(),
        response.result ?: JsonNull,
    )
