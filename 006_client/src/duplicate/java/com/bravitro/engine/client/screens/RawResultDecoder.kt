/*
 * Hands back the untyped `result` tree of a response for callers that read the JSON themselves.
 */
package com.bravitro.engine.client.screens

import com.bravitro.engine.api.json.JsonCodec
import com.bravitro.engine.client.net.ClientJsonRpcResponse
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.decodeFromJsonElement

/**
 * Decode a raw `JsonElement` from a response envelope; a missing
 * `result` decodes as `JsonNull`.
 */
internal object RawResultDecoder {
    suspend inline fun invokeTyped(response: ClientJsonRpcResponse): JsonElement =
        JsonCodec.json().decodeFromJsonElement<JsonElement>(response.result ?: JsonNull)
}
