/*
 * Calls the founding.status JSON-RPC method and returns either a typed status or a thrown
 * ApiException. It parses the body once into a raw JsonElement and decodes the envelope from that
 * element, because the raw form is still needed to read error data.
 */
package com.bravitro.engine.client.billing.founding

import com.bravitro.engine.api.error.ErrorCode
import com.bravitro.engine.api.founding.FoundingStatusResponse
import com.bravitro.engine.api.json.EngineJson
import com.bravitro.engine.client.net.ClientJsonRpcRequest
import com.bravitro.engine.client.net.ClientJsonRpcResponse
import com.bravitro.engine.client.net.checkResponse
import com.bravitro.engine.client.net.describeError
import com.bravitro.engine.client.net.dispatchWithRetry
import com.bravitro.engine.client.net.reportRefusal
import com.bravitro.engine.client.net.ApiException
import com.bravitro.engine.client.net.AccountStateStore
import com.bravitro.engine.client.platform.io
import io.ktor.client.statement.bodyAsText
import kotlin.random.Random
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject

/**
 * `founding.status` JSON-RPC fetch via the [AccountStateStore]. Decodes the
 * `result` into a typed [FoundingStatusResponse] and maps a JSON-RPC `error`
 * object to an [ApiException].
 */
internal class FoundingStatusFetch(private val client: AccountStateStore) {
    suspend operator fun invoke(): FoundingStatusResponse {
        // The id is "rpc-" followed by a random Long in the range 0 until Long.MAX_VALUE, so it is
        // never negative, for example "rpc-42".
        val req = ClientJsonRpcRequest(
            method = "founding.status",
            params = JsonObject(emptyMap()),
            id = "rpc-${Random.nextLong(0, Long.MAX_VALUE)}",
        )
        val resp = dispatchWithRetry(
            client = client,
            method = "founding.status",
            request = req,
            canRefresh = true,
        )
        // Record the server boot id reported in the response header.
        client.setBootId(resp.headers["X-Sharpshooter-Boot"])
        // This runs after the boot id is stored, so the header is recorded whatever the HTTP
        // status is.
        checkResponse(resp, client, "founding.status")
        val envelopeJson: JsonElement = withContext(io) {
            EngineJson.json().parseToJsonElement(resp.bodyAsText())
        }
        val envelope = EngineJson.json().decodeFromJsonElement(ClientJsonRpcResponse.serializer(), envelopeJson)
        envelope.error?.let { err ->
            // An unauthorized error also resets the client's auth state.
            if (ErrorCode.findByCodeOrRpcCode(err.errorCode, err.code) == ErrorCode.ERR_UNAUTHORIZED) {client.onSessionChanged()}
            val code = ErrorCode.findByCodeOrRpcCode(err.errorCode, err.code)
            // Read from the raw JSON rather than the typed envelope; it is null when the body is
            // not an object or the error has no data.
            val data = ((envelopeJson as? JsonObject)?.get("error") as? JsonObject)?.get("data")
            val exception = ApiException(
                code,
                null,
                err.code,
                describeError(code, err.message, null, "founding.status", data),
                serverMessage = err.message,
                data = data,
            )
            // The error is reported before the throw, so the report is never skipped.
            reportRefusal(exception, client)
            throw exception
        }
        return withContext(io) {
            // requireNotNull throws IllegalArgumentException when the envelope has neither an
            // error nor a result.
            EngineJson.json().decodeFromJsonElement(FoundingStatusResponse.serializer(), requireNotNull(envelope.result))
        }
    }
}
