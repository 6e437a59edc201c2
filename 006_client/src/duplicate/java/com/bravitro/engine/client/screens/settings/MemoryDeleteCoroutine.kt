/*
 * Sends a JSON-RPC call that deletes user memories, then applies a caller-supplied transform to
 * the memory list held in the account screen state. resumeSuspend posts the request, records the
 * boot header and checks the response. It then parses the body on the IO dispatcher and turns an
 * RPC-level error into a logged, thrown ApiException. On success, applyUpdate passes the state
 * through transformMemories. Any failure other than cancellation is logged and swaps the UI state
 * for an ErrorState that keeps the previous content.
 */
package com.bravitro.engine.client.screens.settings

import com.bravitro.engine.api.error.ErrorCode
import com.bravitro.engine.api.memory.MemoryDeleteResponse
import com.bravitro.engine.api.memory.UserMemoryDto
import com.bravitro.engine.api.json.EngineJson
import com.bravitro.engine.client.notice2.ErrorMapper
import com.bravitro.engine.client.net.ClientJsonRpcRequest
import com.bravitro.engine.client.net.ClientJsonRpcResponse
import com.bravitro.engine.client.net.checkResponse
import com.bravitro.engine.client.net.describeError
import com.bravitro.engine.client.net.dispatchWithRetry
import com.bravitro.engine.client.net.reportRefusal
import com.bravitro.engine.client.net.ApiException
import com.bravitro.engine.client.strings.UiString
import io.ktor.client.statement.bodyAsText
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlin.random.Random

internal object MemoryDeleteCoroutine {
    internal suspend fun CoroutineScope.resumeSuspend(
        data: JsonElement?,
        component: AccountComponent,
        method: String,
        transform: (List<UserMemoryDto>) -> List<UserMemoryDto>
    ) {
        try {
            val network = AccountComponent.getNetwork(component)
            // A null payload is sent as an empty JSON object, so params is never null.
            val params = data ?: JsonObject(emptyMap())
            val request = ClientJsonRpcRequest(
                method = method,
                params = params,
                id = "rpc-${Random.nextLong(0L, Long.MAX_VALUE)}"
            )
            val response = dispatchWithRetry(network, method, request, true)
            // The boot header is recorded before checkResponse runs, so it is taken from every
            // response that reaches this point.
            network.setBootId(response.headers["X-Sharpshooter-Boot"])
            checkResponse(response, network, method, false)
            // Read and parse the response body off the caller's dispatcher.
            val rawJson = withContext(io) {
                EngineJson.json().parseToJsonElement(response.bodyAsText())
            }
            val responseBody = EngineJson.json().decodeFromJsonElement(
                ClientJsonRpcResponse.serializer(),
                rawJson
            )
            val err = responseBody.error
            if (err != null) {
                val errorCode = ErrorCode.findByCodeOrRpcCode(err.errorCode, err.code)
                // An unauthorized error triggers the auth state change before the exception is
                // built and thrown.
                if (errorCode == ErrorCode.ERR_UNAUTHORIZED) {
                    network.handleAuthStateChange()
                }
                // The error's data field is read from the raw JSON tree rather than the decoded
                // response. httpStatus is null because this error came inside a normal RPC body.
                val retryAfter = describeError(
                    code = errorCode,
                    message = err.message,
                    httpStatus = null,
                    method = method,
                    data = ((rawJson as? JsonObject)?.get("error") as? JsonObject)?.get("data")
                )
                val ex = ApiException(
                    errorCode = errorCode,
                    httpStatus = null,
                    rpcCode = err.code,
                    retryAfterSeconds = retryAfter,
                    serverMessage = err.message,
                    data = ((rawJson as? JsonObject)?.get("error") as? JsonObject)?.get("data")
                )
                reportRefusal(ex, network, false)
                throw ex
            }
            // Decode the delete acknowledgement; its contents are not used further.
            withContext(io) {
                EngineJson.json().decodeFromJsonElement(MemoryDeleteResponse.serializer(), responseBody.result)
            }
            // The state changes only after the error check and the acknowledgement decode succeed.
            // A decode failure goes to the catch below instead.
            AccountComponent.applyUpdate(component) { s ->
                transformMemories(
                    transform,
                    s
                )
            }
        } catch (e: CancellationException) {
            // CancellationException is an Exception, so this catch must come first, or a cancelled
            // call would be shown as a delete failure.
            throw e
        } catch (e: Exception) {
            AccountComponent.getLogger(component).w { "$method failed: ${e.message}" }
            val currentState = AccountComponent.getUiState(component).value
            // Existing content is taken from either ContentState or an earlier ErrorState, so
            // repeated failures keep the list. Any other state leaves the UI unchanged.
            val content = currentState as? AccountState.Content ?: (currentState as? AccountState.Error)?.content ?: return
            AccountComponent.getUiState(component).value = AccountState.Error(
                ErrorMapper.textForError(e, UiString.MEMORY_DELETE_FAILED).resolve(AccountComponent.getEventBus(component)), content
            )
        }
    }

    private fun transformMemories(transform: (List<UserMemoryDto>) -> List<UserMemoryDto>, s: AccountState.Content): AccountState.Content {
        // With no memory list loaded, the state is returned unchanged and transform is never
        // called.
        val memories = s.memories ?: return s

        // Apply the caller's transform to the locally held memory list.
        return s.copy(memories = transform(memories))
    }
}
