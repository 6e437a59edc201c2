/*
 * Decodes a JSON-RPC response's result into a workflow abort response using the engine's JSON
 * configuration. If the response has no result, JSON null is handed to the decoder in its place.
 */
package com.bravitro.engine.client.screens

import com.bravitro.engine.api.json.EngineJson
import com.bravitro.engine.api.workflow.WorkflowAbortResponse
import com.bravitro.engine.client.net.ClientJsonRpcResponse
import kotlinx.coroutines.CoroutineScope
import kotlinx.serialization.json.JsonNull

class WorkflowAbortResponseDecoder(private val response: ClientJsonRpcResponse) :
        suspend (CoroutineScope) -> WorkflowAbortResponse {
    override suspend fun invoke(coroutineScope: CoroutineScope): WorkflowAbortResponse =
        EngineJson.json().decodeFromJsonElement(
            WorkflowAbortResponse.serializer(),
            response.result ?: JsonNull
        )
}
