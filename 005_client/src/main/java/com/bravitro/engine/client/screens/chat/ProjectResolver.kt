/*
 * Finds the id of the chats project. fetchDefaultProject asks the server for the DEFAULT_CHATS
 * project through a `project.get` JSON-RPC call. resolveProjectId uses that id and falls back to
 * ids kept in the account's settings when the fetch yields nothing or fails. Reading tries a
 * per-account key before the fixed "chats_project_id" key, while saving writes only the
 * per-account key.
 */
package com.bravitro.engine.client.screens.chat

import com.bravitro.engine.api.error.ErrorCode
import com.bravitro.engine.api.json.EngineJson
import com.bravitro.engine.api.plan.ProjectDto
import com.bravitro.engine.api.plan.ProjectKind
import com.bravitro.engine.client.StorageKeys
import com.bravitro.engine.client.net.AccountStateStore
import com.bravitro.engine.client.net.ApiException
import com.bravitro.engine.client.net.ClientJsonRpcRequest
import com.bravitro.engine.client.net.ClientJsonRpcResponse
import com.bravitro.engine.client.net.checkResponse
import com.bravitro.engine.client.net.describeError
import com.bravitro.engine.client.net.dispatchWithRetry
import com.bravitro.engine.client.net.reportRefusal
import com.bravitro.engine.client.platform.defaultDispatcher
import io.ktor.client.call.body
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.decodeFromJsonElement
import kotlin.random.Random

/**
 * Resolves the id of the DEFAULT_CHATS project, either fetched with the `project.get` JSON-RPC
 * call or read from the stored settings.
 */
internal object ProjectResolver {

    fun getStoredProjectId(stores: AccountStateStore): String? {
        val settings = stores.settings
        val userId = stores.currentAccountId()
        // With no current account the key is null, so only the fixed "chats_project_id" setting is
        // read.
        val key = if (userId != null) StorageKeys.chatsProjectIdKeyFor(userId) else null
        val perAccount = key?.let { settings.getStringOrNull(it) }
        val result = perAccount ?: settings.getStringOrNull("chats_project_id")
        // A blank stored value counts as absent: "" or "  " returns null instead of an id.
        return result?.takeIf { it.isNotBlank() }
    }

    fun saveProjectId(stores: AccountStateStore, id: String) {
        val userId = stores.currentAccountId()
        // Without a current account nothing is written, so getStoredProjectId can only find the
        // fixed key.
        if (userId == null) return
        val key = StorageKeys.chatsProjectIdKeyFor(userId)
        stores.settings.putString(key, id)
    }

    suspend fun fetchDefaultProject(stores: AccountStateStore): ProjectDto? {
        try {
            val params = buildJsonObject {
                put("kind", JsonPrimitive("DEFAULT_CHATS"))
            }
            val request = ClientJsonRpcRequest(
                method = "project.get",
                params = params,
                id = "rpc-" + Random.nextLong(0L, Long.MAX_VALUE),
            )
            // The boot header is recorded before checkResponse, so it is stored even when the
            // status check throws.
            val response = dispatchWithRetry(stores, "project.get", request, true)
            stores.setBootId(response.headers.get("X-Sharpshooter-Boot"))
            checkResponse(response, stores, "project.get")
            val rpcResponse = withContext(defaultDispatcher) {
                response.body<JsonElement>()
            }
            val decoded = EngineJson.json().decodeFromJsonElement(ClientJsonRpcResponse.serializer(), rpcResponse)
            val err = decoded.error
            if (err != null) {
                // An unauthorized error tells the store the session changed before the exception
                // is thrown.
                if (ErrorCode.findByCodeOrRpcCode(err.errorCode, err.code) == ErrorCode.ERR_UNAUTHORIZED) stores.onSessionChanged()
                val code = ErrorCode.findByCodeOrRpcCode(err.errorCode, err.code)
                // The cause is taken from the raw `error.data` element of the undecoded JSON, not
                // from the decoded error.
                val cause = ((rpcResponse as? JsonObject)?.get("error") as? JsonObject)?.get("data")
                throw ApiException(
                    errorCode = code,
                    httpStatus = null,
                    rpcCode = err.code,
                    message = describeError(code, err.message, null, "project.get", cause),
                    serverMessage = err.message,
                    data = cause,
                ).also { reportRefusal(it, stores) }
            }
            // A decoded project whose kind is not DEFAULT_CHATS fails the check with
            // IllegalStateException, which the catch below does not handle.
            return withContext(defaultDispatcher) {
                val json = EngineJson.json()
                // A missing result becomes JsonNull and decodes to a null project, so the method
                // returns null.
                val result = decoded.result ?: JsonNull
                json.decodeFromJsonElement<ProjectDto?>(result)
            }?.also { project -> check(project.kind == ProjectKind.DEFAULT_CHATS) }
        } catch (e: ApiException) {
            // Invalid params means no such project and yields null; every other ApiException,
            // including the one built above, is rethrown.
            if (e.errorCode == ErrorCode.ERR_RPC_INVALID_PARAMS) return null
            throw e
        }
    }

    suspend fun resolveProjectId(stores: AccountStateStore): String? {
        // Any failure other than cancellation, including auth errors and the DEFAULT_CHATS kind
        // check, is swallowed here so resolution can fall back to settings.
        val fetched = try {
            fetchDefaultProject(stores)?.id
        } catch (e: CancellationException) {
            // Cancellation is rethrown so that the coroutine can still be cancelled.
            throw e
        } catch (_: Throwable) {
            null
        }
        // The server id wins. The stored id is used only when the fetch returned null or failed,
        // and a fetched id is not saved here.
        return fetched ?: getStoredProjectId(stores)
    }
}
