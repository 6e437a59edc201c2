/*
 * Decodes the result of a received JSON-RPC response into a ProjectSessionFilesResponse with the
 * shared JsonCodec configuration.
 */
package com.bravitro.engine.client.screens

import com.bravitro.engine.api.json.EngineJson
import com.bravitro.engine.client.net.ClientJsonRpcResponse

import kotlinx.serialization.json.JsonNull

private class ProjectSessionFilesParser(private val response: ClientJsonRpcResponse) {
    suspend fun run(): ProjectSessionFilesResponse {
        val json = EngineJson.json()
        // An absent result becomes JsonNull, so the ProjectSessionFilesResponse serializer alone
        // decides what an empty reply yields.
        val element = response.result ?: JsonNull
        return json.decodeFromJsonElement(
            ProjectSessionFilesResponse.serializer(),
            element,
        )
    }
}
