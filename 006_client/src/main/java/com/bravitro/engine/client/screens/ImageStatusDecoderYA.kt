/*
 * Builds an ImageGenerationStatus from the result element of a JSON-RPC response via EngineJson,
 * passing JsonNull on when the result is absent.
 */
package com.bravitro.engine.client.screens

import com.bravitro.engine.api.json.EngineJson
import com.bravitro.engine.api.image.ImageGenerationStatus
import com.bravitro.engine.client.net.ClientJsonRpcResponse
import kotlinx.serialization.json.JsonNull

private fun decodeStatusYA(response: ClientJsonRpcResponse): ImageGenerationStatus =
    EngineJson.json.decodeFromJsonElement(
        ImageGenerationStatus.serializer(),
        response.result ?: JsonNull,
    )
