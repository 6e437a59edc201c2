/*
 * Renames a session over JSON-RPC and returns the server's decoded result. The request is sent
 * through call, the boot id header is stored, checkResponse runs, and then the body is parsed once
 * into a JSON tree. An RPC error in that tree becomes a reported ApiException; otherwise the
 * result field is decoded into SessionRenameResponse.
 */
package com.bravitro.engine.client.screens.chats

import com.bravitro.engine.api.error.ErrorCode
import com.bravitro.engine.api.error.RpcErrorBody
import com.bravitro.engine.api.json.EngineJson
import com.bravitro.engine.api.session.SessionRenameRequest
import com.bravitro.engine.api.session.SessionRenameResponse
import com.bravitro.engine.client.net.ClientJsonRpcRequest
import com.bravitro.engine.client.net.ClientJsonRpcResponse
import com.bravitro.engine.client.net.ApiException
import com.bravitro.engine.client.net.AccountStateStore
import com.bravitro.engine.client.net.buildErrorMessage
import com.bravitro.engine.client.net.call
import com.bravitro.engine.client.net.checkResponse
import com.bravitro.engine.client.net.report
import com.bravitro.engine.client.platform.io
import io.ktor.client.statement.bodyAsText
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonObject
import kotlin.random.Random

/**
 * Rename an existing session via the `session.rename` JSON-RPC method.
 *
 * @param newName Display name to set.
 * @param tag Optional tag sent along with the request.
 * @throws ApiException when the server answers with an RPC error.
 */
suspend fun AccountStateStore.renameSession(sessionId: String, newName: String, tag: String? = null): SessionRenameResponse {
    val method = "session.rename"
    // The request must encode to a JSON object, because jsonObject throws for any other element.
    val paramsElement = Json.encodeToJsonElement(
        SessionRenameRequest.serializer(),
        SessionRenameRequest(sessionId = sessionId, newName = newName, tag = tag)
    ).jsonObject
    // The id is "rpc-" plus a random non-negative long below Long.MAX_VALUE, for example "rpc-42".
    val requestId = "rpc-" + Random.nextLong(0L, Long.MAX_VALUE)
    val envelope = ClientJsonRpcRequest(
        method = method,
        params = paramsElement,
        id = requestId
    )
    val response = call(method, envelope, isLogin = true)
    // Remember the boot id the server reports in its response header.
    bootId = response.headers["X-Sharpshooter-Boot"]
    // bootId is stored before checkResponse runs, so it is recorded whatever that check decides.
    checkResponse(response, this, method)
    // The raw tree is kept so that error.data can be read from it later without parsing again.
    val bodyElement: JsonElement = withContext(io()) {
        EngineJson.json.parseToJsonElement(response.bodyAsText())
    }
    val rpcResponse = EngineJson.json.decodeFromJsonElement(
        ClientJsonRpcResponse.serializer(),
        bodyElement,
    )
    val rpcError: RpcErrorBody? = rpcResponse.error
    if (rpcError != null) {
        // An unauthorized error first runs handleUnauthorized and is then still thrown below like
        // any other error.
        if (ErrorCode.findByCodeOrRpcCode(rpcError.errorCode, rpcError.code) == ErrorCode.ERR_UNAUTHORIZED) {
            handleUnauthorized()
        }
        val mapped = ErrorCode.findByCodeOrRpcCode(rpcError.errorCode, rpcError.code)
        // This is null if the body or its error field is not an object, or if there is no data.
        val errorDataElement = (bodyElement as? JsonObject)
            ?.get("error")?.let { it as? JsonObject }
            ?.get("data")
        val exception = ApiException(
            errorCode = mapped,
            httpStatus = null,
            correlationId = rpcError.code,
            message = buildErrorMessage(mapped, rpcError.message, null, method, errorDataElement),
            serverMessage = rpcError.message,
            errorData = errorDataElement,
        )
        // The exception is reported before it is thrown, so callers receive it already reported.
        exception.report(this)
        throw exception
    }
    // A missing result is decoded as JsonNull, which this non-nullable serializer rejects with a
    // serialization error.
    return withContext(io()) {
        EngineJson.json.decodeFromJsonElement(
            SessionRenameResponse.serializer(),
            rpcResponse.result ?: JsonNull,
        )
    }
}
