/*
 * Decodes the result of a JSON-RPC response into a ProjectOverviewResponse with EngineJson's Json
 * instance, written as a suspend block over a coroutine scope.
 */
package com.bravitro.engine.client.screens

import com.bravitro.engine.api.plan.ProjectOverviewResponse
import com.bravitro.engine.api.json.EngineJson
import com.bravitro.engine.client.net.ClientJsonRpcResponse
import kotlinx.coroutines.CoroutineScope
import kotlinx.serialization.json.JsonNull

class ProjectOverviewDecoder(
    private val response: ClientJsonRpcResponse,
) : suspend (CoroutineScope) -> ProjectOverviewResponse {
    /**
     * A null result is passed on as JsonNull, which a serializer that expects an object rejects
     * with a serialization exception.
     */
    override suspend fun invoke(scope: CoroutineScope): ProjectOverviewResponse =
        EngineJson
            .json()
            .decodeFromJsonElement(
                ProjectOverviewResponse.serializer(),
                response.result ?: JsonNull,
            )
}
