/*
 * Decodes an RPC response's result into a WorkflowRpcStatusResponse with EngineJson's Json
 * instance, as a suspend function of CoroutineScope that can serve as a coroutine block.
 */
package com.bravitro.engine.client.screens

import com.bravitro.engine.api.json.EngineJson
import com.bravitro.engine.api.workflow.WorkflowRpcStatusResponse
import com.bravitro.engine.client.net.ClientJsonRpcResponse
import kotlinx.coroutines.CoroutineScope
import kotlinx.serialization.json.JsonNull

class WorkflowRpcStatusDecoder(
    private val response: ClientJsonRpcResponse
) : suspend (CoroutineScope) -> WorkflowRpcStatusResponse {
    /**
     * The scope is unused; a null result is passed on as JSON null, leaving the serializer to
     * accept or reject it.
     */
    override suspend fun invoke(scope: CoroutineScope): WorkflowRpcStatusResponse =
        EngineJson.json().decodeFromJsonElement(
            WorkflowRpcStatusResponse.serializer(),
            response.result ?: JsonNull
        )
}
