/*
 * Runs two probes that each send one JSON-RPC call with empty params through the shared client and
 * turn the outcome into a Boolean. Both take the same path: build a request with a random id, send
 * it, store the boot id header on the client, and decode the body into an RPC envelope. An error
 * member raises an ApiException; otherwise the result is decoded into the expected response type.
 * Every failure except cancellation, including that ApiException, is caught in the same function
 * and turned into false.
 */
package com.bravitro.engine.client.screens.settings

import co.touchlab.kermit.Logger
import com.bravitro.engine.api.json.EngineJson
import com.bravitro.engine.api.error.ErrorCode
import com.bravitro.engine.api.memory.MemoryListResponse
import com.bravitro.engine.api.profile.BusinessProfileDto
import com.bravitro.engine.client.net.ClientJsonRpcRequest
import com.bravitro.engine.client.net.ClientJsonRpcResponse
import com.bravitro.engine.client.net.checkResponse
import com.bravitro.engine.client.net.describeError
import com.bravitro.engine.client.net.dispatchWithRetry
import com.bravitro.engine.client.net.reportRefusal
import com.bravitro.engine.client.net.BodyJsonReader
import com.bravitro.engine.client.net.ApiException
import com.bravitro.engine.client.net.AccountStateStore
import com.bravitro.engine.client.platform.io
import java.util.concurrent.CancellationException
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.decodeFromJsonElement
import kotlin.random.Random

/**
 * Probe used to decide whether to show the memory controls. Calls
 * `memory.list({})`:
 *
 *   - success → return true, the controls are shown.
 *   - any error → log a warning and return false, the controls
 *     stay hidden.
 *
 * Cancellation is rethrown.
 */
suspend fun probeMemoryList(
    client: AccountStateStore,
): Boolean {
    // The try is the return value, so the last expression of each branch decides it: true after a
    // clean decode, false from the generic catch.
    return try {
        val method = "memory.list"
        val emptyArgs = JsonObject(emptyMap())
        // The range is from 0 up to but not including Long.MAX_VALUE, so the id never carries a
        // minus sign, for example "rpc-42".
        val requestId = "rpc-" + Random.Default.nextLong(0, Long.MAX_VALUE)
        val req = ClientJsonRpcRequest(
            method = method,
            params = emptyArgs,
            id = requestId,
        )
        val httpResponse = dispatchWithRetry(client, method, req, false)
        // Record the server's boot id from the response header.
        client.setBootId(httpResponse.headers["X-Sharpshooter-Boot"])
        checkResponse(httpResponse, client, method = method)
        // The element is parsed on the IO context; both the envelope decode and the lookup of
        // error data below read this same element.
        val element = withContext(io) { BodyJsonReader(httpResponse)(this) }

        val parsed = EngineJson.json()
            .decodeFromJsonElement(ClientJsonRpcResponse.serializer(), element)

        parsed.error?.let { rpcError ->
            if (ErrorCode.findByCodeOrRpcCode(rpcError.errorCode, rpcError.code) == ErrorCode.ERR_UNAUTHORIZED) {
                client.onSessionChanged()
            }
            val code = ErrorCode.findByCodeOrRpcCode(rpcError.errorCode, rpcError.code)
            // Reads error.data from the raw element rather than the decoded envelope; if the body
            // is not an object, error is not an object, or data is absent, this is null.
            val data = (element as? JsonObject)?.get("error")?.let { it as? JsonObject }?.get("data")
            val err = ApiException(
                code,
                null,
                rpcCode = rpcError.code,
                message = describeError(
                    code = code,
                    message = rpcError.message,
                    httpStatus = null,
                    method = method,
                    data = data,
                ),
                serverMessage = rpcError.message,
                data = data,
            )
            reportRefusal(err, client)
            // This exception is caught by the generic catch in this same function, so an RPC error
            // is reported once and the probe returns false.
            throw err
        }
        // Decode against the wire response type; the decoded value is
        // not used, a successful decode is enough for the probe.
        withContext(io) { EngineJson.json().decodeFromJsonElement<MemoryListResponse>(parsed.result ?: JsonNull) }
        true
    } catch (ce: CancellationException) {
        throw ce
    } catch (e: Exception) {
        Logger.withTag("Memory")
            .w("memory.list failed, memory controls stay hidden: ${e.message}")
        false
    }
}

/**
 * `business.get` probe, used to decide whether the import offer
 * is shown.
 *
 * Semantics mirror [probeMemoryList]:
 *   - `true`  → the endpoint returned a successful response.
 *   - `false` → any error; a warning is logged and the offer
 *     stays hidden.
 *
 * The call is a no-arg RPC.
 */
suspend fun probeBusinessGet(
    client: AccountStateStore,
): Boolean {
    try {
        val method = "business.get"
        val emptyArgs = JsonObject(emptyMap())
        // Same id scheme as the memory probe, an id between "rpc-0" and one below Long.MAX_VALUE.
        val requestId = "rpc-" + Random.Default.nextLong(0, Long.MAX_VALUE)
        val req = ClientJsonRpcRequest(
            method = method,
            params = emptyArgs,
            id = requestId,
        )
        val httpResponse = dispatchWithRetry(client, method, req, false)
        // Record the server's boot id from the response header.
        client.setBootId(httpResponse.headers["X-Sharpshooter-Boot"])
        checkResponse(httpResponse, client, method = method)
        val element = withContext(io) { BodyJsonReader(httpResponse)(this) }

        val parsed = EngineJson.json()
            .decodeFromJsonElement(ClientJsonRpcResponse.serializer(), element)

        parsed.error?.let { rpcError ->
            if (ErrorCode.findByCodeOrRpcCode(rpcError.errorCode, rpcError.code) == ErrorCode.ERR_UNAUTHORIZED) {
                client.onSessionChanged()
            }
            val code = ErrorCode.findByCodeOrRpcCode(rpcError.errorCode, rpcError.code)
            // Null unless the body holds an error object with a data field.
            val data = (element as? JsonObject)?.get("error")?.let { it as? JsonObject }?.get("data")
            val err = ApiException(
                code,
                null,
                rpcCode = rpcError.code,
                message = describeError(
                    code = code,
                    message = rpcError.message,
                    httpStatus = null,
                    method = method,
                    data = data,
                ),
                serverMessage = rpcError.message,
                data = data,
            )
            reportRefusal(err, client)
            // Caught below, so the caller sees false, not this exception.
            throw err
        }
        // Decode against the wire response type; the decoded value is
        // not used, a successful decode is enough for the probe.
        withContext(io) { EngineJson.json().decodeFromJsonElement<BusinessProfileDto>(parsed.result ?: JsonNull) }
        return true
    } catch (ce: CancellationException) {
        throw ce
    } catch (e: Exception) {
        // Uses a separate log tag from the memory probe, so the two failures can be told apart in
        // logs.
        Logger.withTag("MemoryImport")
            .w("business.get failed, the import offer stays hidden: ${e.message}")
        return false
    }
}
