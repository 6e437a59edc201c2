/*
 * Renames a session over JSON-RPC. The request is encoded into params, sent with retry, checked at
 * the HTTP level, and then the body is parsed as a JSON-RPC envelope. If the envelope holds an
 * error object, it becomes an ApiException that is reported and thrown; otherwise the result is
 * decoded into a SessionRenameResponse. The account state store acts as the transport and also
 * records the boot id and session changes.
 */
package com.bravitro.engine.client.screens.chat

import com.bravitro.engine.api.json.EngineJson
import com.bravitro.engine.api.error.ErrorCode
import com.bravitro.engine.api.session.SessionRenameRequest
import com.bravitro.engine.api.session.SessionRenameResponse
import com.bravitro.engine.client.net.AccountStateStore
import com.bravitro.engine.client.net.ApiException
import com.bravitro.engine.client.net.ClientJsonRpcRequest
import com.bravitro.engine.client.net.ClientJsonRpcResponse
import com.bravitro.engine.client.net.BodyJsonReader
import com.bravitro.engine.client.net.checkResponse
import com.bravitro.engine.client.net.describeError
import com.bravitro.engine.client.net.dispatchWithRetry
import com.bravitro.engine.client.net.reportRefusal
import com.bravitro.engine.client.platform.defaultDispatcher
import kotlin.random.Random
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonObject

/**
 * `session.rename` JSON-RPC caller: a plain request/response call with no stream.
 * An RPC error is reported and thrown as an [ApiException].
 */
suspend fun renameSession(
    accountStateStore: AccountStateStore,
    sessionId: String,
    newName: String,
    encryptionKeyArmored: String? = null,
): SessionRenameResponse {
    // The params must encode as a JSON object, because the jsonObject accessor throws for any
    // other element.
    val params = Json.encodeToJsonElement(
        SessionRenameRequest.serializer(),
        SessionRenameRequest(sessionId, newName, encryptionKeyArmored),
    ).jsonObject
    // The request id is a random non-negative long with a prefix, for example rpc-42.
    val rpcRequest = ClientJsonRpcRequest(
        method = "session.rename",
        params = params,
        id = "rpc-${Random.nextLong(0L, Long.MAX_VALUE)}",
    )

    val httpResponse = dispatchWithRetry(
        client = accountStateStore,
        method = "session.rename",
        request = rpcRequest,
        true,
    )
    // The boot header is stored before any status check, so even a failed response updates bootId.
    accountStateStore.bootId = httpResponse.headers["X-Sharpshooter-Boot"]

    checkResponse(httpResponse, accountStateStore, "session.rename")

    val responseElement = withContext(defaultDispatcher, BodyJsonReader(httpResponse))
    val decoded = EngineJson.json.decodeFromJsonElement(ClientJsonRpcResponse.serializer(), responseElement)

    val body = decoded.error
    if (body != null) {
        // An unauthorized code makes the store react to a session change before the exception is
        // built and thrown.
        if (ErrorCode.findByCodeOrRpcCode(body.errorCode, body.code) == ErrorCode.ERR_UNAUTHORIZED) {
            accountStateStore.onSessionChanged()
        }
        val code = ErrorCode.findByCodeOrRpcCode(body.errorCode, body.code)
        // Optional `error.data` payload of the raw JSON-RPC response.
        val errorData = ((responseElement as? JsonObject)?.get("error") as? JsonObject)?.get("data")
        // httpStatus stays null because this error came inside the JSON-RPC body, after
        // checkResponse.
        val refusal = ApiException(
            errorCode = code,
            httpStatus = null,
            rpcCode = body.code,
            message = describeError(code, body.message, null, "session.rename", errorData),
            serverMessage = body.message,
            data = errorData,
        )
        reportRefusal(refusal, accountStateStore)
        throw refusal
    }
    // A missing result becomes JsonNull, so the serializer decides how that case is handled.
    return withContext(defaultDispatcher) {
        EngineJson.json.decodeFromJsonElement(SessionRenameResponse.serializer(), decoded.result ?: JsonNull)
    }
}
