/*
 * Keeps a per-account chats project ID in the client's settings and fetches the DEFAULT_CHATS
 * project over JSON-RPC. The fetch sends project.get and passes the response through the client's
 * header, status and error handling before decoding a ProjectDto. resolveChatProjectId ties the
 * parts together: it prefers the server's answer and falls back to the stored ID when the fetch
 * fails or finds nothing.
 */
package com.bravitro.engine.client.screens.chats

import com.bravitro.engine.api.json.EngineJson
import com.bravitro.engine.api.error.ErrorCode
import com.bravitro.engine.api.plan.ProjectDto
import com.bravitro.engine.api.plan.ProjectKind
import com.bravitro.engine.client.StorageKeys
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
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject

/**
 * Looks up the default chats project.
 *
 * Stores the project ID in the client's settings. Calls project.get to find
 * the DEFAULT_CHATS project on demand.
 */
object LocaleRepository {

    fun getChatProjectId(client: AccountStateStore): String? {
        // The account-scoped key wins, and the unscoped "chats_project_id" key is read only when
        // there is no account ID or the scoped key holds no value.
        val id = client.currentAccountId()?.let { client.settings.getStringOrNull(StorageKeys.chatsProjectIdKey(it)) }
            ?: client.settings.getStringOrNull("chats_project_id")
        // A blank stored value counts as absent, so an empty string yields null.
        return id?.takeIf { it.isNotBlank() }
    }

    fun setChatProjectId(client: AccountStateStore, projectId: String) {
        // Without an account ID nothing is written, and this method never writes the unscoped key.
        val accountId = client.currentAccountId() ?: return
        client.settings.putString(StorageKeys.chatsProjectIdKey(accountId), projectId)
    }

    /**
     * Fetches the DEFAULT_CHATS project from the remote API.
     * Returns null if the server gives no project or rejects the params.
     */
    suspend fun fetchDefaultChatProject(
        client: AccountStateStore
    ): ProjectDto? {
        val method = "project.get"
        val result = try {
            val params = buildJsonObject {
                put("kind", JsonPrimitive("DEFAULT_CHATS"))
            }

            val rpcRequest = ClientJsonRpcRequest(
                method = method,
                params = params,
                id = "rpc-${Random.nextLong(0, Long.MAX_VALUE)}"
            )
            val httpResponse = dispatchWithRetry(client, method, rpcRequest, canRefresh = true)

            // Hand the boot header to the client
            client.updateAndCheckDeviceId(httpResponse.headers["X-Sharpshooter-Boot"])

            // The header is handed over before this check, so it still reaches the client if this
            // call throws.
            checkResponse(httpResponse, client, method)

            // Parse JSON-RPC response
            val body: JsonElement = withContext(io) {
                EngineJson.json.parseToJsonElement(httpResponse.bodyAsText())
            }
            val rpcResponse: ClientJsonRpcResponse = EngineJson.json.decodeFromJsonElement(ClientJsonRpcResponse.serializer(), body)

            val err = rpcResponse.error
            if (err != null) {
                val rpcCode = err.code
                // An unauthorized code first lets the client react to its auth state, and the same
                // error is still turned into an ApiException below.
                if (ErrorCode.findByCodeOrRpcCode(err.errorCode, rpcCode) == ErrorCode.ERR_UNAUTHORIZED) {
                    client.onSessionChanged()
                }
                val errCode = ErrorCode.findByCodeOrRpcCode(err.errorCode, rpcCode)
                // The raw error.data is read from the parsed body, not from the decoded response,
                // and is passed to both the retry hint and the exception.
                val errorData = (body as? JsonObject)?.get("error")?.let { (it as? JsonObject)?.get("data") }
                val exception = ApiException(
                    errCode,
                    null,
                    rpcCode,
                    describeError(
                        errCode,
                        err.message,
                        null,
                        method,
                        errorData
                    ),
                    message = err.message,
                    data = errorData
                )
                // The client's error handling runs before the throw, and the catch below swallows
                // only invalid-params errors.
                reportRefusal(exception, client)
                throw exception
            }

            // A missing or null result means no project exists
            withContext(io) {
                val r = rpcResponse.result
                if (r == null || r is JsonNull) {
                    return@withContext null
                }
                EngineJson.json.decodeFromJsonElement(ProjectDto.serializer(), r)
            }
        } catch (e: ApiException) {
            // Invalid params count as no project, so callers get null; every other ApiException
            // propagates.
            if (e.errorCode == ErrorCode.ERR_RPC_INVALID_PARAMS) {
                return null
            }
            throw e
        }
        if (result != null) {
            // This check sits outside the try, so a decoded project of any other kind escapes as
            // IllegalStateException.
            check(result.kind == ProjectKind.DEFAULT_CHATS)
        }
        return result
    }

    /**
     * Resolves the chat project ID: tries remote fetch, then cached value.
     */
    suspend fun resolveChatProjectId(
        client: AccountStateStore
    ): String? {
        // runCatching turns every failure other than cancellation, including ApiException and the
        // kind check, into null, which sends the lookup to the stored ID.
        val remote = runCatching { fetchDefaultChatProject(client) }
            .onFailure { if (it is CancellationException) throw it }
            .getOrNull()
        // A fetched ID is not stored here; only setChatProjectId updates the stored value.
        return remote?.id ?: getChatProjectId(client)
    }
}
