/*
 * Fetches founding programme data in two ways: the places line through a plain GET whose text body
 * is decoded directly, and the founder's status through a JSON-RPC call sent with retry. Both
 * bodies run inside FoundingSource.readOrLog, so any exception other than cancellation, including
 * the failed checks and the ApiException thrown here, is logged and becomes null. The status path
 * stores the boot header, checks the HTTP response, then decodes the RPC envelope.
 */
package com.bravitro.engine.client.billing.founding

import com.bravitro.engine.api.json.EngineJson
import com.bravitro.engine.api.error.ErrorCode
import com.bravitro.engine.api.founding.FoundingProgrammeState
import com.bravitro.engine.api.founding.FoundingStatusResponse
import com.bravitro.engine.client.net.ApiException
import com.bravitro.engine.client.net.AccountStateStore
import com.bravitro.engine.client.net.BodyJsonReader
import com.bravitro.engine.client.net.ClientJsonRpcRequest
import com.bravitro.engine.client.net.ClientJsonRpcResponse
import com.bravitro.engine.client.net.checkResponse
import com.bravitro.engine.client.net.describeError
import com.bravitro.engine.client.net.dispatchWithRetry
import com.bravitro.engine.client.net.reportRefusal
import com.bravitro.engine.client.platform.defaultDispatcher

import io.ktor.client.call.body
import io.ktor.client.request.get

import kotlinx.coroutines.withContext
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject

import kotlin.random.Random

/** Reads founding state from the API through the account store's client. */
internal class DefaultFoundingSource(
    private val accountStore: AccountStateStore,
) : FoundingSource {

    override suspend fun fetchPlaces(): FoundingProgrammeState? = FoundingSource.readOrLog("places") {
        val response = accountStore.httpClient.get("/v1/founding/places".trimStart('/'))
        // A non-2xx status throws IllegalStateException, which readOrLog turns into null.
        check(response.status.value in 200..299) { "status ${response.status.value}" }
        EngineJson.json.decodeFromString(FoundingProgrammeState.serializer(), response.body<String>())
    }

    override suspend fun fetchStatus(): FoundingStatusResponse? = FoundingSource.readOrLog("status") {
        val method = "founding.status"
        // The id is a random value in [0, Long.MAX_VALUE), prefixed with "rpc-".
        val request = ClientJsonRpcRequest(
            method = method,
            params = JsonObject(emptyMap()),
            id = "rpc-${Random.nextLong(0, Long.MAX_VALUE)}",
        )
        val response = dispatchWithRetry(
            accountStore, method, request, canRefresh = true,
        )
        // Remember the API's boot id from the response header.
        accountStore.bootId = response.headers["X-Sharpshooter-Boot"]
        // The boot id is stored before this check, so it is kept even when the check throws.
        checkResponse(response, accountStore, method)
        val body = withContext(defaultDispatcher, BodyJsonReader(response))
        val json = EngineJson.json.decodeFromJsonElement(ClientJsonRpcResponse.serializer(), body)
        val error = json.error
        if (error != null) {
            // An unauthorized error notifies the store of a session change before the exception is
            // built and thrown.
            if (ErrorCode.findByCodeOrRpcCode(error.errorCode, error.code) == ErrorCode.ERR_UNAUTHORIZED) {
                accountStore.onSessionChanged()
            }
            val code = ErrorCode.findByCodeOrRpcCode(error.errorCode, error.code)
            // Taken from the raw body; null when the body or its error is not an object or has no
            // data.
            val data = ((body as? JsonObject)?.get("error") as? JsonObject)?.get("data")
            val apiError = ApiException(
                code,
                null,
                error.code,
                describeError(code, error.message, null, method, data),
                serverMessage = error.message,
                data = data,
            )
            reportRefusal(apiError, accountStore)
            throw apiError
        }
        // A missing result is decoded as JsonNull; if that decode throws, readOrLog yields null.
        withContext(defaultDispatcher) {
            EngineJson.json.decodeFromJsonElement(
                FoundingStatusResponse.serializer(),
                json.result ?: JsonNull,
            )
        }
    }
}
