package com.bravitro.engine.client.screens

import com.arkivanov.essenty.instancekeeper.InstanceKeeper
import com.bravitro.engine.api.error.ErrorCode
import com.bravitro.engine.api.image.ImageGenerationStatus
import com.bravitro.engine.api.json.EngineJson
import com.bravitro.engine.client.net.ClientJsonRpcRequest
import com.bravitro.engine.client.net.ClientJsonRpcResponse
import com.bravitro.engine.client.net.ApiException
import com.bravitro.engine.client.net.AccountStateStore
import com.bravitro.engine.client.net.checkRpcStatus
import com.bravitro.engine.client.net.formatRpcErrorMessage
import com.bravitro.engine.client.net.reportRpcError
import com.bravitro.engine.client.net.sendRpc
import kotlinx.coroutines.Dispatchers
import io.ktor.client.call.body
import kotlin.random.Random
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.decodeFromJsonElement

/**
 * Submits image-generation jobs and tracks their status via `image.wait`.
 */
class ImageGenerationController(
    private val client: AccountStateStore,
    sessionId: String,
    private val tokenProvider: suspend () -> String?,
    private val onError: (Exception) -> Unit,
    private val onClose: () -> Unit,
    private val pollIntervalMillis: Long = 12_000,
) : InstanceKeeper.Instance {

    private companion object

    private val operationIdRef = sessionId
    private var lastUpdated = 0L

    private suspend fun waitForImage(operationId: String? = null): ImageGenerationStatus? {
        // Each wait takes a token; only the most recent wait may apply its status.
        lastUpdated += 1L
        val waitToken = lastUpdated
        try {
            requireSignedIn()
            val rpcClient = client
            val method = "image.wait"
            val params: JsonElement = buildWaitParams(operationId)
            val request = ClientJsonRpcRequest(
                method = method,
                params = params,
                id = "rpc-${Random.nextLong(0L, Long.MAX_VALUE)}"
            )
            val httpResponse = rpcClient.sendRpc(method, request, true)
            // The boot id is recorded before the status check, so it is taken even from responses
            // that checkRpcStatus rejects.
            rpcClient.setBootId(httpResponse.headers["X-Sharpshooter-Boot"])
            httpResponse.checkRpcStatus(rpcClient, method)
            val element = withContext(Dispatchers.Main) { httpResponse.body<JsonElement>() }
            val payload = EngineJson.json.decodeFromJsonElement(ClientJsonRpcResponse.serializer(), element)
            val error = payload.error
            if (error != null) {
                // Auth state is refreshed before the error is reported and thrown.
                if (ErrorCode.findByCodeOrRpcCode(error.errorCode, error.code) == ErrorCode.ERR_UNAUTHORIZED) {
                    rpcClient.handleAuthStateChange()
                }
                val code = ErrorCode.findByCodeOrRpcCode(error.errorCode, error.code)
                // Read from the raw element; null when the error or data is missing or not an
                // object.
                val errorData = ((element as? JsonObject)?.get("error") as? JsonObject)?.get("data")
                val exception = ApiException(
                    code,
                    null,
                    error.code,
                    formatRpcErrorMessage(code, error.message, null, method, errorData),
                    rawMessage = error.message,
                    data = errorData
                )
                exception.reportRpcError(rpcClient)
                throw exception
            }
            val status = withContext(Dispatchers.Main) {
                // A missing result is decoded as JsonNull, which fails and returns null through
                // handleError.
                EngineJson.json.decodeFromJsonElement<ImageGenerationStatus>(payload.result ?: JsonNull)
            }
            // Checked again because sign-out can happen while the request is in flight; failing
            // here skips applyStatus.
            requireSignedIn()
            // A newer wait has bumped lastUpdated, so a stale result is returned and still
            // restarts polling, but never overwrites newer state.
            if (waitToken == lastUpdated) {
                applyStatus(status)
            }
            startPolling()
            return status
        } catch (e: Exception) {
            handleError(e)
            return null
        }
    }

}
