/*
 * Turns a raw JSON-RPC reply into a typed project overview; runSuspended does no suspending work
 * of its own and only delegates to the private decode.
 */
package com.bravitro.engine.client.screens

import com.bravitro.engine.api.plan.ProjectOverviewResponse
import com.bravitro.engine.api.serialization.JsonCodec
import com.bravitro.engine.client.net.ClientJsonRpcResponse
import kotlinx.serialization.json.JsonNull

/**
 * Decodes the result of a JSON-RPC response as a [ProjectOverviewResponse] with the shared [JsonCodec]
 * configuration. A missing result is decoded as JSON null.
 */
class ProjectOverviewDecoder(private val response: ClientJsonRpcResponse) {
    suspend fun runSuspended(): ProjectOverviewResponse = decodeProjectOverview(response)

    private fun decodeProjectOverview(overview: ClientJsonRpcResponse): ProjectOverviewResponse {
        // An absent result reaches the serializer as JSON null, so it surfaces as a decoding error
        // there.
        val payload = overview.result ?: JsonNull
        val json = JsonCodec.json()
        // Any mismatch between the payload and ProjectOverviewResponse throws from here.
        return json.decodeFromJsonElement(ProjectOverviewResponse.serializer(), payload)
    }

}
