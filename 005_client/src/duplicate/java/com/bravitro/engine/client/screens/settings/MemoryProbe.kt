/*
 * Checks the memory RPC by sending memory.list with an empty object as params through
 * dispatchWithRetry, with fresh set to false. The reply then passes, in this order, through
 * boot-id recording, the status check, envelope decoding, the RPC error branch and result
 * decoding. Every failure on that path lands in the same handler and produces false, including the
 * ApiException built here, so callers see only a yes or no.
 */
package com.bravitro.engine.client.screens.settings

import co.touchlab.kermit.Logger
import com.bravitro.engine.api.ProofIssuer
import com.bravitro.engine.api.error.ErrorCode
import com.bravitro.engine.api.memory.MemoryListResponse
import com.bravitro.engine.client.net.AccountStateStore
import com.bravitro.engine.client.net.ApiException
import com.bravitro.engine.client.net.BodyJsonReader
import com.bravitro.engine.client.net.ClientJsonRpcRequest
import com.bravitro.engine.client.net.ClientJsonRpcResponse
import com.bravitro.engine.client.net.checkResponse
import com.bravitro.engine.client.net.describeError
import com.bravitro.engine.client.net.dispatchWithRetry
import com.bravitro.engine.client.net.reportRefusal
import java.util.concurrent.CancellationException
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlin.random.Random

/**
 * Probes whether the memory RPC surface is available by issuing a real
 * `memory.list` and treating a reply that decodes to a [MemoryListResponse]
 * as "available". A JSON-RPC error or any network/serialization failure is
 * logged and resolves to `false`; cancellation is rethrown.
 */
suspend fun isMemoryAvailable(store: AccountStateStore): Boolean {
    return try {
        val element: JsonElement = JsonObject(emptyMap())
        // The id is "rpc-" plus a random value from 0 up to, but not including, Long.MAX_VALUE, so
        // it is never negative.
        val req = ClientJsonRpcRequest(
            method = "memory.list",
            params = element,
            id = "rpc-${Random.nextLong(0, Long.MAX_VALUE)}",
        )
        val resp = dispatchWithRetry(
            accounts = store,
            method = "memory.list",
            request = req,
            fresh = false,
        )
        // The boot header is stored before checkResponse runs, so it is recorded even when the
        // status check rejects the reply.
        store.setBootId(resp.headers["X-Sharpshooter-Boot"])
        resp.checkResponse(store, "memory.list")
        val json = withContext(io, BodyJsonReader(resp))
        val envelope = ProofIssuer.JsonCodec.json().decodeFromJsonElement(
            ClientJsonRpcResponse.serializer(),
            json,
        )
        val error = envelope.error
        if (error != null) {
            // An error that resolves to ERR_UNAUTHORIZED, from either the named errorCode or the
            // numeric code, tells the store the session changed before the exception is built.
            if (ErrorCode.findByCodeOrRpcCode(error.errorCode, error.code) == ErrorCode.ERR_UNAUTHORIZED) store.onSessionChanged()
            val code = ErrorCode.findByCodeOrRpcCode(error.errorCode, error.code)
            val data = ((json as? JsonObject)
                ?.get("error") as? JsonObject)?.get("data")
            // The exception is caught by the Exception handler below after reportRefusal has run,
            // so an RPC error ends as false.
            throw ApiException(
                code,
                error = null,
                wireCode = error.code,
                errorName = describeError(
                    code,
                    error.message,
                    null,
                    "memory.list",
                    data,
                ),
                message = error.message,
                details = data,
            ).also { it.reportRefusal(store) }
        }
        // The decoded value is thrown away, because only whether decoding succeeds matters. A
        // missing result is decoded as JsonNull.
        withContext(io) {
            ProofIssuer.JsonCodec.json().decodeFromJsonElement(
                MemoryListResponse.serializer(),
                envelope.result ?: JsonNull,
            )
        }
        true
    } catch (e: CancellationException) {
        // Cancellation is rethrown before the general handler, so that handler never turns it into
        // false.
        throw e
    } catch (e: Exception) {
        Logger.withTag("Memory").w("memory.list failed, memory controls stay hidden: ${e.message}")
        false
    }
}
