/*
 * Turns the result of a JSON-RPC response into a WorkflowAbortResponse, using the shared
 * EngineJson configuration.
 */
package com.bravitro.engine.client.screens

import com.bravitro.engine.api.json.EngineJson
import com.bravitro.engine.api.workflow.WorkflowAbortResponse
import com.bravitro.engine.client.net.ClientJsonRpcResponse
import kotlinx.coroutines.CoroutineScope
import kotlinx.serialization.json.JsonNull

internal class WorkflowAbortDecoder(private val response: ClientJsonRpcResponse) {
    /**
     * A null result becomes JsonNull before decoding, so the serializer handles the empty case,
     * not the caller.
     */
    suspend fun decodeWorkflowAbortResponse(scope: CoroutineScope): WorkflowAbortResponse = EngineJson.json().decodeFromJsonElement(WorkflowAbortResponse.serializer(), response.result ?: JsonNull)
}
