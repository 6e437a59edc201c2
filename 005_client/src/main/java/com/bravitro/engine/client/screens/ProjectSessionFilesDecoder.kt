/*
 * Decodes the result of an RPC response into a ProjectSessionFilesResponse with EngineJson's Json
 * instance, as a suspend function of CoroutineScope.
 */
package com.bravitro.engine.client.screens

import com.bravitro.engine.api.json.EngineJson
import com.bravitro.engine.client.net.ClientJsonRpcResponse
import kotlinx.coroutines.CoroutineScope
import kotlinx.serialization.json.JsonNull

internal class ProjectSessionFilesDecoder(
    private val response: ClientJsonRpcResponse
) : suspend (CoroutineScope) -> ProjectSessionFilesResponse {
    /**
     * The scope goes unused; a null result is sent to the serializer as JSON null, so the
     * serializer decides whether that is accepted.
     */
    override suspend fun invoke(scope: CoroutineScope): ProjectSessionFilesResponse =
        EngineJson.json().decodeFromJsonElement(
            ProjectSessionFilesResponse.serializer(),
            response.result ?: JsonNull
        )
}
