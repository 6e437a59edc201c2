/*
 * Turns the result member of a received JSON-RPC response into a WorkflowRpcStatusResponse through
 * the shared JsonCodec configuration.
 */
package com.bravitro.engine.client.screens

import com.bravitro.engine.api.json.EngineJson
import com.bravitro.engine.api.workflow.WorkflowRpcStatusResponse
import com.bravitro.engine.client.net.ClientJsonRpcResponse

import kotlinx.serialization.json.JsonNull

private class WorkflowStatusParser(private val response: ClientJsonRpcResponse) {
    suspend fun run(): WorkflowRpcStatusResponse {
        val json = EngineJson.json()
        // A null result is decoded as JsonNull, so the outcome for an empty reply rests on the
        // WorkflowRpcStatusResponse serializer.
        val element = response.result ?: JsonNull
        return json.decodeFromJsonElement(
            WorkflowRpcStatusResponse.serializer(),
            element,
        )
    }
}
