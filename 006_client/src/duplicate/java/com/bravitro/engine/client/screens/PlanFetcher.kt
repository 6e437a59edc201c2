/*
 * Fetches a plan for the owning ProjectFolderComponent over JSON-RPC. It posts a plans.get request
 * through the owner's apiClient, stores a server header, and decodes the reply. An RPC error
 * becomes a thrown ApiException, and any other reply is decoded into a PlanDto. Reading the body
 * and decoding the result run on io.
 */
package com.bravitro.engine.client.screens

import com.bravitro.engine.api.error.ErrorCode
import com.bravitro.engine.api.json.EngineJson
import com.bravitro.engine.api.plan.PlanDto
import com.bravitro.engine.client.net.ClientJsonRpcRequest
import com.bravitro.engine.client.net.ClientJsonRpcResponse
import com.bravitro.engine.client.net.ApiException
import com.bravitro.engine.client.net.buildErrorMessage
import com.bravitro.engine.client.net.checkResponse
import com.bravitro.engine.client.net.handleError
import com.bravitro.engine.client.net.postRpc
import com.bravitro.engine.client.net.readBody
import com.bravitro.engine.client.platform.io

import kotlin.random.Random

import kotlinx.coroutines.withContext
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject

internal class PlanFetcher(private val owner: ProjectFolderComponent) {
    suspend fun run(): PlanDto {
        val client = owner.apiClient
        val method = "plans.get"
        // The plan_id sent is the owner's projectKey.
        val params = buildJsonObject { put("plan_id", JsonPrimitive(owner.projectKey)) }
        val request = ClientJsonRpcRequest(
            method = method,
            params = params,
            id = "rpc-${Random.nextLong(0, Long.MAX_VALUE)}",
        )
        val httpResponse = postRpc(client, method, request, true)
        // Record the boot header sent back by the server
        client.bootId = httpResponse.headers["X-Sharpshooter-Boot"]
        // The header is stored before checkResponse runs, so it is kept even if that call throws.
        httpResponse.checkResponse(client, method)
        val payload = withContext(io) { httpResponse.readBody() }
        val decoded = EngineJson.json().decodeFromJsonElement(
            ClientJsonRpcResponse.serializer(), payload,
        )
        // When an error member is present the result is never decoded, because this branch always
        // throws.
        decoded.error?.let { err ->
            if (ErrorCode.findByCodeOrRpcCode(err.errorCode, err.code) == ErrorCode.ERR_UNAUTHORIZED) {
                client.handleAuthStateChange()
            }
            val code = ErrorCode.findByCodeOrRpcCode(err.errorCode, err.code)
            // This is the raw error.data value, or null when the payload or its error member is
            // not a JSON object, or when data is absent.
            val serverDetails = (payload as? JsonObject)
                ?.get("error")
                ?.let { it as? JsonObject }
                ?.get("data")
            val rpc = ApiException(
                code = code,
                httpStatus = null,
                rpcCode = err.code,
                displayMessage = buildErrorMessage(code, err.message, null, method, serverDetails),
                serverMessage = err.message,
                serverDetails = serverDetails,
            )
            // handleError runs against the client first, and then the same exception reaches the
            // caller.
            rpc.handleError(client)
            throw rpc
        }
        return withContext(io) {
            PlanResponseParser(decoded).run()
        }
    }

    private class PlanResponseParser(private val response: ClientJsonRpcResponse) {
        suspend fun run(): PlanDto {
            val json = EngineJson.json()
            val element = response.result ?: JsonNull
            return json.decodeFromJsonElement(PlanDto.serializer(), element)
        }
    }
}
