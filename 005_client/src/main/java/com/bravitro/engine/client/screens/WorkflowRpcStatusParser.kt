/*
 * Decodes the result field of a JSON-RPC response into a WorkflowRpcStatusResponse through
 * EngineJson's Json instance. The CoroutineScope argument only fits the suspend function type and
 * goes unused.
 */
package com.bravitro.engine.client.screens

import com.bravitro.engine.api.json.EngineJson
import com.bravitro.engine.api.workflow.WorkflowRpcStatusResponse
import com.bravitro.engine.client.net.ClientJsonRpcResponse
import kotlinx.coroutines.CoroutineScope
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.decodeFromJsonElement

class WorkflowRpcStatusParser(private val response: ClientJsonRpcResponse) :
    suspend (CoroutineScope) -> WorkflowRpcStatusResponse {
    /**
     * JsonNull stands in for a missing result, so this method never returns null itself and leaves
     * any failure to the decoder.
     */
    override suspend fun invoke(scope: CoroutineScope): WorkflowRpcStatusResponse =
        EngineJson.json().decodeFromJsonElement<WorkflowRpcStatusResponse>(response.result ?: JsonNull)
}
