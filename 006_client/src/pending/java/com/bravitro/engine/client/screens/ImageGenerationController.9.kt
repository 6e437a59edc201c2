package com.bravitro.engine.client.screens

import com.arkivanov.essenty.instancekeeper.InstanceKeeper
import com.bravitro.engine.api.error.ErrorCode
import com.bravitro.engine.api.image.ImageGenerationStatus
import com.bravitro.engine.api.json.apiJson
import com.bravitro.engine.client.net.ClientJsonRpcRequest
import com.bravitro.engine.client.net.ClientJsonRpcResponse
import com.bravitro.engine.client.net.ApiException
import com.bravitro.engine.client.net.AccountStateStore
import com.bravitro.engine.client.net.dispatchWithRetry
import com.bravitro.engine.client.net.checkRpcStatus
import com.bravitro.engine.client.net.logRpcError
import com.bravitro.engine.client.net.rpcErrorMessage
import com.bravitro.engine.client.net.sendJsonRpc
import com.bravitro.engine.client.platform.io
import io.ktor.client.call.body
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.decodeFromJsonElement
import kotlinx.serialization.json.put
import kotlin.random.Random

class ImageGenerationController(
    private val client: AccountStateStore,
    private val sessionId: String,
    private val tokenProvider: suspend () -> String,
    private val onDraftRestored: (String) -> Unit,
    private val onClose: () -> Unit,
    private val timeoutMillis: Long
) : InstanceKeeper.Instance {
    private val scope: CoroutineScope
    private val mutableState: MutableStateFlow<ImageGenerationState>
    val state: StateFlow<ImageGenerationState>

    /**
     * The default reads the current job when called, and a null id returns without launching
     * anything.
     */
    fun abortOperation(operationId: String? = state.value.job?.request?.operationId) {
        if (operationId == null) return
        scope.launch {
            try {
                clearPending()
                val method = "image.abort"
                val params: JsonElement = operationParams(operationId)
                val request = ClientJsonRpcRequest(
                    method = method,
                    params = params,
                    id = "rpc-" + Random.nextLong(0L, Long.MAX_VALUE)
                )
                val response =
                    dispatchWithRetry(client, method, request, canRefresh = true)
                // The boot id is stored before the status check, so it is updated even when that
                // check throws.
                client.setBootId(response.headers["X-Sharpshooter-Boot"])
                response.checkRpcStatus(client, method)
                val element = withContext(io()) {
                    response.body<JsonElement>()
                }
                val rpcResponse =
                    apiJson.decodeFromJsonElement(ClientJsonRpcResponse.serializer(), element)
                val error = rpcResponse.error
                if (error != null) {
                    // The unauthorized hook runs before the exception is thrown.
                    if (ErrorCode.findByCodeOrRpcCode(error.errorCode, error.code) == ErrorCode.ERR_UNAUTHORIZED) {
                        client.onSessionChanged()
                    }
                    val code = ErrorCode.findByCodeOrRpcCode(error.errorCode, error.code)
                    // The error data comes from the raw JSON, and is null when "error" is missing
                    // or not an object.
                    val data = ((element as? JsonObject)?.get("error") as? JsonObject)?.get("data")
                    throw ApiException(
                        code,
                        null,
                        error.code,
                        rpcErrorMessage(code, error.message, null, method, data),
                        serverMessage = error.message,
                        data = data
                    ).also { it.logRpcError(client) }
                }
                val status = withContext(io()) {
                    // A missing result is decoded as JsonNull, so decoding errors reach
                    // handleError like RPC errors do.
                    apiJson.decodeFromJsonElement<ImageGenerationStatus>(rpcResponse.result ?: JsonNull)
                }
                applyStatus(status)
            } catch (error: Exception) {
                handleError(error)
            }
        }
    }

    fun retryOperationSave() {
        scope.launch {
            val opId = state.value.job?.request?.operationId
            restoreDraft(opId)
        }
    }

    fun reportOperationId(operationId: String) {
        loadOperation(operationId)
    }

    fun updateOperationId(operationId: String) {
        // The sequence number makes the new state differ from the old one even when the same id is
        // focused again.
        mutableState.update {
            it.copy(
                focusedOperationId = operationId,
                focusRequestSeq = it.focusRequestSeq + 1L
            )
        }
        reportOperationId(operationId)
    }

    fun clearOperationId(operationId: String) {
        mutableState.update {
            // Only the matching id is cleared, so a newer focus stays.
            if (it.focusedOperationId == operationId) {
                it.copy(focusedOperationId = null)
            } else {
                it
            }
        }
    }

    fun onSaveResult(operationId: String) {
        // Results for other operations, or those arriving while busy or saving, are ignored.
        val pending = state.value.job ?: return
        if (pending.operationId != operationId) {
            return
        }
        if (state.value.isBusy || state.value.isSaving) return
        // A job whose save can be retried is made active again instead of being discarded.
        if (pending.canRetrySave) {
            setActive(true)
            return
        }
        discardResult()
    }

    private fun operationParams(operationId: String?): JsonObject = buildJsonObject {
        put("session_id", sessionId)
        if (operationId != null) {
            put("operation_id", operationId)
        }
    }

    private companion object {
        const val FEATURE_KEY = "image-interpret"
    }
}
