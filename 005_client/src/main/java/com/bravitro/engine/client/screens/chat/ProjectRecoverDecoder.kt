/*
 * Suspending function object that turns the result element of a JSON-RPC response into a
 * ProjectRecoverResponse using EngineJson's configured Json; when result is null it decodes
 * JsonNull instead, so decoding throws rather than returning null.
 */
package com.bravitro.engine.client.screens.chat

import com.bravitro.engine.api.json.EngineJson
import com.bravitro.engine.api.plan.ProjectRecoverResponse
import com.bravitro.engine.client.net.ClientJsonRpcResponse
import kotlinx.coroutines.CoroutineScope
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.decodeFromJsonElement

class ProjectRecoverDecoder(
    private val response: ClientJsonRpcResponse,
) : suspend (CoroutineScope) -> ProjectRecoverResponse {
    override suspend fun invoke(scope: CoroutineScope): ProjectRecoverResponse =
        EngineJson
            .json()
            .decodeFromJsonElement<ProjectRecoverResponse>(response.result ?: JsonNull)
}
