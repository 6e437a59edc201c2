/*
 * Wraps one response as a suspending function of a coroutine scope, so the decode runs when
 * invoked rather than when constructed.
 */
package com.bravitro.engine.client.screens

import com.bravitro.engine.api.json.EngineJson
import com.bravitro.engine.api.plan.ProjectDeleteResponse
import com.bravitro.engine.client.net.ClientJsonRpcResponse
import kotlinx.coroutines.CoroutineScope
import kotlinx.serialization.json.decodeFromJsonElement

/** Decodes the `project.delete` JSON-RPC response body into its wire DTO. */
internal class ProjectDeleteDecoder(
    private val response: ClientJsonRpcResponse,
) : suspend (CoroutineScope) -> ProjectDeleteResponse {
    /**
     * The scope is unused. A missing result becomes JSON null, so whether decoding succeeds
     * depends on ProjectDeleteResponse's serializer.
     */
    override suspend fun invoke(scope: CoroutineScope): ProjectDeleteResponse =
        EngineJson.json().decodeFromJsonElement<ProjectDeleteResponse>(
            response.result ?: kotlinx.serialization.json.JsonNull,
        )
}
