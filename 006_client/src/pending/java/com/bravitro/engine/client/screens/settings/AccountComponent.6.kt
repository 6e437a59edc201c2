package com.bravitro.engine.client.screens.settings

import com.arkivanov.decompose.ComponentContext
import com.arkivanov.essenty.lifecycle.coroutines.coroutineScope
import com.bravitro.engine.api.error.ErrorCode
import com.bravitro.engine.api.json.EngineJson
import com.bravitro.engine.api.memory.MemoryDeleteRequest
import com.bravitro.engine.api.memory.MemoryListResponse
import com.bravitro.engine.api.memory.UserMemoryDto
import com.bravitro.engine.client.SettingsStore
import com.bravitro.engine.client.auth.SupabaseAuthManager
import com.bravitro.engine.client.net.ClientJsonRpcRequest
import com.bravitro.engine.client.net.ClientJsonRpcResponse
import com.bravitro.engine.client.net.checkResponse
import com.bravitro.engine.client.net.describeError
import com.bravitro.engine.client.net.dispatchWithRetry
import com.bravitro.engine.client.net.reportRefusal
import com.bravitro.engine.client.net.RpcException
import com.bravitro.engine.client.net.AccountStateStore
import com.bravitro.engine.client.platform.defaultDispatcher
import io.ktor.client.statement.bodyAsText
import kotlin.random.Random
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject

/**
 * Account settings screen that lists, deletes and clears the user's stored memories over JSON-RPC.
 */
public class AccountComponent(
    componentContext: ComponentContext,
    private val auth: SupabaseAuthManager,
    private val rpcClient: AccountStateStore,
    private val accountId: String,
    private val onBack: () -> Unit = {},
    override val onNavigateToAbout: () -> Unit = {},
    private val onDeleteAccount: () -> Unit = {},
    private val onMessage: (String) -> Unit = {},
) : ComponentContext by componentContext, AccountScreen {

    private val scope: CoroutineScope = coroutineScope()

    private val store = SettingsStore.default()

    private val afkMode: StateFlow<Boolean> = store.afkMode

    private val state: StateFlow<AccountState> = mutableState.asStateFlow()

    private fun loadMemories() {
        val network = rpcClient
        scope.launch {
            try {
                val method = "memory.list"
                val params: JsonElement = JsonObject(emptyMap())
                val request = ClientJsonRpcRequest(
                    method = method,
                    params = params,
                    id = "rpc-${Random.nextLong(0, Long.MAX_VALUE)}",
                )
                val httpResp = dispatchWithRetry(network, method, request, false)
                // The boot header is recorded before the error check, so it is taken from error
                // replies too; an absent header passes null.
                network.setBootId(httpResp.headers["X-Sharpshooter-Boot"])
                checkResponse(httpResp, network, method)
                val raw = withContext(defaultDispatcher) {
                    EngineJson.json.parseToJsonElement(httpResp.bodyAsText())
                }
                val rpcResp = EngineJson.json.decodeFromJsonElement(ClientJsonRpcResponse.serializer(), raw)
                rpcResp.error?.let { err ->
                    if (ErrorCode.findByCodeOrRpcCode(err.errorCode, errorCode = err.code) == ErrorCode.ERR_UNAUTHORIZED) {
                        // An unauthorized reply reports an auth state change before the request is
                        // failed.
                        network.handleAuthStateChange()
                    }
                    val code = ErrorCode.findByCodeOrRpcCode(err.errorCode, errorCode = err.code)
                    // The error details sit under "error"/"data" in the raw reply.
                    val data = ((raw as? JsonObject)?.get("error") as? JsonObject)?.get("data")
                    // The exception goes to reportRefusal before it is thrown, and the
                    // catch below then only logs it.
                    throw RpcException(
                        code,
                        null,
                        err.code,
                        describeError(code, err.message, null, method, data),
                        detail = err.message,
                        payload = data,
                    ).also { reportRefusal(error = it, client = network) }
                }
                // A reply with neither error nor result fails requireNotNull here and lands in the
                // catch below.
                val response = withContext(defaultDispatcher) {
                    // Parse the memory list off the main thread.
                    EngineJson.json.decodeFromJsonElement(
                        MemoryListResponse.serializer(),
                        requireNotNull(rpcResp.result),
                    )
                }
                update { state ->
                    state.copy(
                        memories = response.memories,
                        memoriesFull = response.full,
                    )
                }
            } catch (cause: CancellationException) {
                // This must stay ahead of the Exception catch so that cancelling the scope ends
                // the coroutine instead of being logged as a failed request.
                throw cause
            } catch (cause: Exception) {
                // A failure leaves the memory controls hidden.
                logger.w("memory.list failed, the memory controls stay hidden: ${cause.message}")
            }
        }
    }

    /** Runs a memory request and applies [transform] to the current list once it succeeds. */
    private fun launchRequest(
        method: String,
        params: kotlinx.serialization.json.JsonElement?,
        transform: (List<UserMemoryDto>) -> List<UserMemoryDto>,
    ) {
        val network = rpcClient
        scope.launch {
            try {
                val request = ClientJsonRpcRequest(
                    method = method,
                    params = params,
                    id = "rpc-${Random.nextLong(0, Long.MAX_VALUE)}",
                )
                val httpResp = dispatchWithRetry(network, method, request, false)
                network.setBootId(httpResp.headers["X-Sharpshooter-Boot"])
                checkResponse(httpResp, network, method)
                val raw = withContext(defaultDispatcher) {
                    EngineJson.json.parseToJsonElement(httpResp.bodyAsText())
                }
                val rpcResp = EngineJson.json.decodeFromJsonElement(ClientJsonRpcResponse.serializer(), raw)
                rpcResp.error?.let { err ->
                    if (ErrorCode.findByCodeOrRpcCode(err.errorCode, errorCode = err.code) == ErrorCode.ERR_UNAUTHORIZED) {
                        network.handleAuthStateChange()
                    }
                    val code = ErrorCode.findByCodeOrRpcCode(err.errorCode, errorCode = err.code)
                    val data = ((raw as? JsonObject)?.get("error") as? JsonObject)?.get("data")
                    // The exception goes to reportRefusal first, then the catch below logs
                    // it and leaves the list as it was.
                    throw RpcException(
                        code,
                        null,
                        err.code,
                        describeError(code, err.message, null, method, data),
                        detail = err.message,
                        payload = data,
                    ).also { reportRefusal(error = it, client = network) }
                }
                // The transform runs on the state at the moment of success, not the list seen at
                // launch, so changes made while the request was in flight are kept.
                update { state -> state.copy(memories = transform(state.memories)) }
            } catch (cause: CancellationException) {
                throw cause
            } catch (cause: Exception) {
                logger.w("$method failed, the list stays unchanged: ${cause.message}")
            }
        }
    }

    public override fun deleteMemory(memoryId: String) {
        launchRequest(
            "memory.delete",
            EngineJson.json().encodeToJsonElement(
                MemoryDeleteRequest.serializer(),
                MemoryDeleteRequest(memoryId = memoryId),
            ),
        ) { memories ->
            memories.filterNot { memory -> memory.memoryId == memoryId }
        }
    }

    public override fun clearMemories() {
        // memory.clear takes no params, and on success the local list empties whatever it held.
        launchRequest("memory.clear", null) { emptyList() }
    }

    public override fun showMessage(message: String) {
        onMessage(message)
    }

    private companion object {
        const val DEBOUNCE_MILLIS: Long = 800L
    }
}
