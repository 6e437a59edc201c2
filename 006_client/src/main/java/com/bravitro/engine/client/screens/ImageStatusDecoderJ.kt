/*
 * Turns a JSON-RPC response's result into an ImageGenerationStatus using the shared EngineJson
 * settings; a null result is decoded as JSON null instead.
 */
package com.bravitro.engine.client.screens

import com.bravitro.engine.api.json.EngineJson
import com.bravitro.engine.api.image.ImageGenerationStatus
import com.bravitro.engine.client.net.ClientJsonRpcResponse
import kotlinx.serialization.json.JsonNull

private fun decodeStatusJ(response: ClientJsonRpcResponse): ImageGenerationStatus =
    EngineJson.json.decodeFromJsonElement(
        ImageGenerationStatus.serializer(),
        response.result ?: JsonNull,
    )
