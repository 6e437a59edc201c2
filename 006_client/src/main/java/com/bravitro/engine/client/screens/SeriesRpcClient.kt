/*
 * Exposes the series operations as JSON-RPC calls over a AccountStateStore connection. Each public
 * method encodes its request object as a JSON object and hands it to callRpc under a fixed method
 * name. callRpc sends the call, records the server boot header, checks the HTTP status and decodes
 * the reply. It throws an ApiException for an error reply and otherwise decodes the result into
 * the caller's return type.
 */
package com.bravitro.engine.client.screens

import com.bravitro.engine.api.error.ErrorCode
import com.bravitro.engine.api.image.SeriesBrief
import com.bravitro.engine.api.image.SeriesLookup
import com.bravitro.engine.api.image.SeriesPlanRequest
import com.bravitro.engine.api.image.SeriesStartRequest
import com.bravitro.engine.api.image.SeriesStatus
import com.bravitro.engine.api.json.EngineJson
import com.bravitro.engine.client.net.ClientJsonRpcRequest
import com.bravitro.engine.client.net.ClientJsonRpcResponse
import com.bravitro.engine.client.net.ApiException
import com.bravitro.engine.client.net.AccountStateStore
import com.bravitro.engine.client.net.checkResponse
import com.bravitro.engine.client.net.describeError
import com.bravitro.engine.client.net.dispatchWithRetry
import com.bravitro.engine.client.net.reportRefusal
import com.bravitro.engine.client.platform.io
import io.ktor.client.call.body
import io.ktor.client.statement.HttpResponse
import kotlin.random.Random
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonBuilder
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.decodeFromJsonElement
import kotlinx.serialization.json.encodeToJsonElement
import kotlinx.serialization.json.jsonObject

class SeriesRpcClient(
    private val connection: AccountStateStore
) : SeriesApi {
    /**
     * Used only to encode request parameters: defaults are always written and unknown keys are
     * ignored; replies are decoded with EngineJson.json instead.
     */
    private val json = Json { this.configureJson() }

    override suspend fun planSeries(
        request: SeriesPlanRequest
    ): SeriesBrief = callRpc("series.plan", request.toJsonObject())

    override suspend fun startSeries(
        request: SeriesStartRequest
    ): SeriesStatus = callRpc("series.start", request.toJsonObject())

    /**
     * The status comes from a "series.wait" call.
     */
    override suspend fun getSeriesStatus(
        request: SeriesLookup
    ): SeriesStatus = callRpc("series.wait", request.toJsonObject())

    override suspend fun fetchSeriesStatus(
        request: SeriesLookup
    ): SeriesStatus = callRpc("series.wait", request.toJsonObject())

    // Sends one JSON-RPC call and decodes its result; an error reply is thrown as ApiException.
    private suspend inline fun <reified R> callRpc(method: String, params: JsonElement): R {
        val client = connection
        val rpcRequest = ClientJsonRpcRequest(
            method = method,
            params = params,
            id = "rpc-" + Random.nextLong(0L, Long.MAX_VALUE)
        )
        val httpResponse: HttpResponse = dispatchWithRetry(client, method, rpcRequest, true)
        // Runs before the status check, so the boot header is recorded even for a reply that is
        // then rejected.
        client.setBootId(httpResponse.headers["X-Sharpshooter-Boot"])
        checkResponse(httpResponse, client, method)
        // The body is read as a plain JsonElement so the raw "error.data" can be pulled out below.
        val element = withContext(io) { httpResponse.body<JsonElement>() }
        val response = EngineJson.json.decodeFromJsonElement(ClientJsonRpcResponse.serializer(), element)
        val body = response.error
        if (body != null) {
            if (ErrorCode.findByCodeOrRpcCode(body.errorCode, body.code) == ErrorCode.ERR_UNAUTHORIZED) {
                client.onSessionChanged()
            }
            val code = ErrorCode.findByCodeOrRpcCode(body.errorCode, body.code)
            // Null when the reply or its "error" member is not a JSON object.
            val data = ((element as? JsonObject)?.get("error") as? JsonObject)?.get("data")
            val exception = ApiException(
                code,
                null,
                body.code,
                describeError(code, body.message, null, method, data),
                serverMessage = body.message,
                data = data
            )
            // The error is reported to the connection before it is thrown to the caller.
            reportRefusal(exception, client)
            throw exception
        }
        return withContext(io) {
            // An absent result is passed to the decoder as JsonNull.
            EngineJson.json.decodeFromJsonElement<R>(response.result ?: JsonNull)
        }
    }

    private fun JsonBuilder.configureJson() {
        encodeDefaults = true
        ignoreUnknownKeys = true
    }

    /**
     * jsonObject throws unless the value encodes to a JSON object, so every request type must
     * serialize as one.
     */
    private inline fun <reified T : Any> T.toJsonObject(): JsonObject =
        json.encodeToJsonElement(this).jsonObject
}
