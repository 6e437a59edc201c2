/*
 * Loads one plan. It builds a plans.get request for the service's planId, sends it, records the
 * boot header, checks the HTTP response, reads and decodes the JSON-RPC body, then either reports
 * and throws the RPC error or decodes the result. The reads and the final decode run on
 * defaultDispatcher. Every step uses the one client fetched at the start of invoke.
 */
package com.bravitro.engine.client.screens

import com.bravitro.engine.api.error.ErrorCode
import com.bravitro.engine.api.json.EngineJson
import com.bravitro.engine.api.plan.PlanDto
import com.bravitro.engine.client.net.ApiException
import com.bravitro.engine.client.net.BodyJsonReader
import com.bravitro.engine.client.net.ClientJsonRpcRequest
import com.bravitro.engine.client.net.ClientJsonRpcResponse
import com.bravitro.engine.client.net.checkResponse
import com.bravitro.engine.client.net.describeError
import com.bravitro.engine.client.net.dispatchWithRetry
import com.bravitro.engine.client.net.reportRefusal
import com.bravitro.engine.client.platform.defaultDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlin.random.Random

/**
 * Fetches the plan through the `plans.get` RPC and decodes its result. An RPC error is
 * reported and thrown as an [ApiException]; an unauthorized error also clears the session.
 */
internal class PlanFetchAction(
    private val planService: PlanService
) : suspend (CoroutineScope) -> PlanDto {

    override suspend fun invoke(scope: CoroutineScope): PlanDto {
        // This one client carries the whole call: dispatch, boot id, response check, session reset
        // and refusal reporting.
        val client = planService.accountStore()
        val method = "plans.get"
        // The id is "rpc-" plus a random value from 0 up to Long.MAX_VALUE minus one, so it is
        // never negative.
        val request = ClientJsonRpcRequest(
            method = method,
            params = buildJsonObject { put("plan_id", JsonPrimitive(planService.planId)) },
            id = "rpc-${Random.nextLong(0, Long.MAX_VALUE)}",
        )
        val response = dispatchWithRetry(client, method, request, canRefresh = true)
        // This runs before checkResponse, so the boot header is stored whatever the check then
        // does.
        client.setBootId(response.headers["X-Sharpshooter-Boot"])
        checkResponse(response, client, method, false)
        val body = withContext(defaultDispatcher, BodyJsonReader(response))
        // The body is decoded again as a ClientJsonRpcResponse; the raw body is kept for reading
        // error data below.
        val rpcResponse = EngineJson.json().decodeFromJsonElement(ClientJsonRpcResponse.serializer(), body)
        val error = rpcResponse.error
        if (error != null) {
            // For an unauthorized error, the session change is signalled before the error is
            // reported and thrown.
            if (ErrorCode.findByCodeOrRpcCode(error.errorCode, error.code) == ErrorCode.ERR_UNAUTHORIZED) {
                client.onSessionChanged()
            }
            val code = ErrorCode.findByCodeOrRpcCode(error.errorCode, error.code)
            // Data comes from the raw body, not from the decoded error. It is null when the body
            // or its error is not an object, or when there is no data key.
            val data = ((body as? JsonObject)?.get("error") as? JsonObject)?.get("data")
            val exception = ApiException(
                code,
                null,
                error.code,
                describeError(code, error.message, null, method, data),
                serverMessage = error.message,
                data = data,
            )
            // Reporting happens before the throw, so the caller sees the exception only after it
            // has been reported.
            reportRefusal(exception, client, false)
            throw exception
        }
        // Reached only when error is null; the result is decoded by PlanDecoder.
        return withContext(defaultDispatcher, PlanDecoder(rpcResponse))
    }
}
