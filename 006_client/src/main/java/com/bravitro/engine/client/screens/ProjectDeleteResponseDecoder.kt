/*
 * Turns the `result` of a project deletion response into a typed `ProjectDeleteResponse` using the
 * shared `JsonCodec` instance.
 */
package com.bravitro.engine.client.screens

import com.bravitro.engine.api.json.EngineJson
import com.bravitro.engine.api.plan.ProjectDeleteResponse
import com.bravitro.engine.client.net.ClientJsonRpcResponse
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.decodeFromJsonElement

/**
 * Decode a `ProjectDeleteResponse` from a response `result`
 * payload. Reified inline.
 */
internal object ProjectDeleteResponseDecoder {
    suspend inline fun invokeTyped(response: ClientJsonRpcResponse): ProjectDeleteResponse =
        EngineJson.json().decodeFromJsonElement<ProjectDeleteResponse>(response.result ?: JsonNull)
}
