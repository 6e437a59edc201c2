/*
 * Reads a status object out of a JSON-RPC response through EngineJson; a null result becomes
 * JsonNull, so the serializer decides how that case ends.
 */
package com.bravitro.engine.client.screens

import com.bravitro.engine.api.json.EngineJson
import com.bravitro.engine.api.image.ImageGenerationStatus
import com.bravitro.engine.client.net.ClientJsonRpcResponse
import kotlinx.serialization.json.JsonNull

private fun decodeStatusN(response: ClientJsonRpcResponse): ImageGenerationStatus =
    EngineJson.json.decodeFromJsonElement(
        ImageGenerationStatus.serializer(),
        response.result ?: JsonNull,
    )
