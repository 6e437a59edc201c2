package com.bravitro.engine.client.screens

import com.bravitro.engine.api.json.ApiJson
import com.bravitro.engine.api.image.ImageBrief
import com.bravitro.engine.client.net.ClientJsonRpcResponse
import kotlinx.serialization.json.JsonNull

/** Decodes the result of [response] into an [ImageBrief]; a missing result is decoded as JSON null. */
class ImageBriefDecoder(private val response: ClientJsonRpcResponse) {
    /**
     * A missing result becomes JsonNull, so decoding throws rather than producing a brief.
     */
    suspend fun run(): ImageBrief = ApiJson.format.decodeFromJsonElement(
        ImageBrief.serializer(),
        response.result ?: JsonNull,
    )
}
