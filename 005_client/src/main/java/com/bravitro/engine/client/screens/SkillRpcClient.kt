/*
 * Sends the skill JSON-RPC calls through the shared AccountStateStore and turns each reply into a
 * typed result or a thrown ApiException. Every method follows the same path: build a params
 * object, wrap it in a ClientJsonRpcRequest with a fresh random id, send it with
 * dispatchWithRetry, record the boot header, run checkResponse, then parse and decode the body on
 * defaultDispatcher. An `error` member in the reply becomes an ApiException that is reported and
 * then thrown. Otherwise a decoder specific to the method produces the result. The client's bootId
 * and session are the only state the calls touch, so the calls can run in any order.
 */
package com.bravitro.engine.client.screens

import com.bravitro.engine.api.error.ErrorCode
import com.bravitro.engine.api.json.EngineJson
import com.bravitro.engine.api.skill.MySkillDto
import com.bravitro.engine.api.skill.SkillMineResponse
import com.bravitro.engine.client.net.AccountStateStore
import com.bravitro.engine.client.net.ApiException
import com.bravitro.engine.client.net.BodyJsonReader
import com.bravitro.engine.client.net.ClientJsonRpcRequest
import com.bravitro.engine.client.net.ClientJsonRpcResponse
import com.bravitro.engine.client.net.checkResponse
import com.bravitro.engine.client.net.describeError
import com.bravitro.engine.client.net.dispatchWithRetry
import com.bravitro.engine.client.net.reportRefusal
import com.bravitro.engine.client.platform.defaultDispatcher
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlin.random.Random

/**
 * The skill-catalogue JSON-RPC calls: paging the caller's skills, loading one skill with its
 * body, updating, attaching/detaching and deleting a skill.
 */
internal class SkillRpcClient(private val client: AccountStateStore) {

    /**
     * `skill.mine`: one page of at most [PAGE_LIMIT] skills starting at [offset]. [projectId],
     * when given, is sent as the project scope; omitted, no project is sent.
     */
    suspend fun mineSkills(
        projectId: String?,
        offset: Int,
    ): SkillMineResponse {
        // The method name is reused for the envelope, the dispatch and every error description, so
        // these always agree.
        val method = "skill.mine"
        val params =
            buildJsonObject {
                // With a null projectId the key is left out entirely rather than sent as JSON
                // null.
                if (projectId != null) put("project_id", JsonPrimitive(projectId))
                // The page size is fixed, so callers page only by moving offset; offset 20 asks
                // for up to 10 skills starting at position 20.
                put("limit", JsonPrimitive(PAGE_LIMIT))
                put("offset", JsonPrimitive(offset))
            }
        // The id is "rpc-" followed by a random Long in 0 until Long.MAX_VALUE, so it is never
        // negative, for example "rpc-42".
        val envelope =
            ClientJsonRpcRequest(id = "rpc-${Random.nextLong(from = 0, until = Long.MAX_VALUE)}", method = method, params = params)
        // Every call here passes canRefresh = true, including the read-only skill.mine lookups, so
        // all of them get the same retry treatment.
        val httpResponse = dispatchWithRetry(client, method, envelope, canRefresh = true)
        // The header is stored before checkResponse runs, so a response that checkResponse rejects
        // still updates bootId.
        client.bootId = httpResponse.headers["X-Sharpshooter-Boot"]
        checkResponse(httpResponse, client, method)
        // The body is read on defaultDispatcher, and the resulting tree is kept because the error
        // branch reads from it again.
        val tree = withContext(defaultDispatcher, BodyJsonReader(httpResponse))
        val decoded = EngineJson.json.decodeFromJsonElement(ClientJsonRpcResponse.serializer(), tree)
        // A reply with an error member never reaches the decoder below; the block always ends by
        // throwing.
        decoded.error?.let { rpcError ->
            val errorCode = ErrorCode.findByCodeOrRpcCode(rpcError.errorCode, rpcError.code)
            // The session hook runs before the exception is built, so the client state already
            // reflects the lost session when callers catch the exception.
            if (errorCode == ErrorCode.ERR_UNAUTHORIZED) {
                client.onSessionChanged()
            }
            // Each cast is safe, so the value is null when the tree is not an object, when `error`
            // is not an object, or when it has no `data`.
            val data = ((tree as? JsonObject)?.get("error") as? JsonObject)?.get("data")
            val refusal =
                ApiException(
                    errorCode,
                    null,
                    rpcError.code,
                    describeError(errorCode, rpcError.message, null, method, data),
                    serverMessage = rpcError.message,
                    data = data,
                )
            // The refusal is reported first and then thrown, so reporting happens even when a
            // caller swallows the exception.
            reportRefusal(refusal, client)
            throw refusal
        }
        // This decoder differs from the one findMySkill uses for the same RPC method.
        return withContext(defaultDispatcher, SkillMineAltDecoder(decoded))
    }

    /** `skill.mine` narrowed to one [skillId], body included; the reply must hold exactly one skill. */
    suspend fun findMySkill(
        projectId: String?,
        skillId: String,
    ): MySkillDto {
        // This is the same RPC method as mineSkills, but no limit or offset is sent, so the reply
        // is narrowed only by skill_id.
        val method = "skill.mine"
        val params =
            buildJsonObject {
                if (projectId != null) put("project_id", JsonPrimitive(projectId))
                put("skill_id", JsonPrimitive(skillId))
                // The body is requested explicitly here, while mineSkills never sends
                // include_body.
                put("include_body", JsonPrimitive(true))
            }
        val envelope =
            ClientJsonRpcRequest(id = "rpc-${Random.nextLong(from = 0, until = Long.MAX_VALUE)}", method = method, params = params)
        val httpResponse = dispatchWithRetry(client, method, envelope, canRefresh = true)
        client.bootId = httpResponse.headers["X-Sharpshooter-Boot"]
        checkResponse(httpResponse, client, method)
        val tree = withContext(defaultDispatcher, BodyJsonReader(httpResponse))
        val decoded = EngineJson.json.decodeFromJsonElement(ClientJsonRpcResponse.serializer(), tree)
        decoded.error?.let { rpcError ->
            val errorCode = ErrorCode.findByCodeOrRpcCode(rpcError.errorCode, rpcError.code)
            if (errorCode == ErrorCode.ERR_UNAUTHORIZED) {
                client.onSessionChanged()
            }
            val data = ((tree as? JsonObject)?.get("error") as? JsonObject)?.get("data")
            val refusal =
                ApiException(
                    errorCode,
                    null,
                    rpcError.code,
                    describeError(errorCode, rpcError.message, null, method, data),
                    serverMessage = rpcError.message,
                    data = data,
                )
            reportRefusal(refusal, client)
            throw refusal
        }
        val page =
            withContext(defaultDispatcher, SkillMineDecoder(decoded))
        // single() throws NoSuchElementException on an empty list and IllegalArgumentException
        // when more than one skill comes back.
        return page.skills.single()
    }

    /**
     * `skill.update`. [name] and [body] are always sent; [description] only when non-null.
     * Returns the skill id carried by the reply.
     */
    suspend fun updateSkill(
        skillId: String,
        name: String,
        description: String?,
        body: String,
    ): String {
        // The skill_id in the params names the skill to change; name and body replace the existing
        // values on every call.
        val method = "skill.update"
        val params =
            buildJsonObject {
                put("skill_id", JsonPrimitive(skillId))
                put("name", JsonPrimitive(name))
                // A null description omits the key, unlike name and body, which are always sent.
                if (description != null) put("description", JsonPrimitive(description))
                put("body", JsonPrimitive(body))
            }
        val envelope =
            ClientJsonRpcRequest(id = "rpc-${Random.nextLong(from = 0, until = Long.MAX_VALUE)}", method = method, params = params)
        val httpResponse = dispatchWithRetry(client, method, envelope, canRefresh = true)
        client.bootId = httpResponse.headers["X-Sharpshooter-Boot"]
        checkResponse(httpResponse, client, method)
        val tree = withContext(defaultDispatcher, BodyJsonReader(httpResponse))
        val decoded = EngineJson.json.decodeFromJsonElement(ClientJsonRpcResponse.serializer(), tree)
        decoded.error?.let { rpcError ->
            val errorCode = ErrorCode.findByCodeOrRpcCode(rpcError.errorCode, rpcError.code)
            if (errorCode == ErrorCode.ERR_UNAUTHORIZED) {
                client.onSessionChanged()
            }
            val data = ((tree as? JsonObject)?.get("error") as? JsonObject)?.get("data")
            val refusal =
                ApiException(
                    errorCode,
                    null,
                    rpcError.code,
                    describeError(errorCode, rpcError.message, null, method, data),
                    serverMessage = rpcError.message,
                    data = data,
                )
            reportRefusal(refusal, client)
            throw refusal
        }
        // The returned id is read from the decoded reply, not echoed from the skillId argument.
        return withContext(defaultDispatcher, SkillUpdateDecoder(decoded)).skillId
    }

    /** `skill.attach`. Attach ([enabled] = true) or detach one skill in a project. */
    suspend fun setSkillAttached(
        projectId: String,
        skillId: String,
        enabled: Boolean,
    ) {
        // The same method both attaches and detaches, chosen by the enabled flag.
        val method = "skill.attach"
        val params =
            buildJsonObject {
                put("project_id", JsonPrimitive(projectId))
                put("skill_id", JsonPrimitive(skillId))
                // Sending false detaches the skill from the project instead of attaching it.
                put("enabled", JsonPrimitive(enabled))
            }
        val envelope =
            ClientJsonRpcRequest(id = "rpc-${Random.nextLong(from = 0, until = Long.MAX_VALUE)}", method = method, params = params)
        val httpResponse = dispatchWithRetry(client, method, envelope, canRefresh = true)
        client.bootId = httpResponse.headers["X-Sharpshooter-Boot"]
        checkResponse(httpResponse, client, method)
        val tree = withContext(defaultDispatcher, BodyJsonReader(httpResponse))
        val decoded = EngineJson.json.decodeFromJsonElement(ClientJsonRpcResponse.serializer(), tree)
        decoded.error?.let { rpcError ->
            val errorCode = ErrorCode.findByCodeOrRpcCode(rpcError.errorCode, rpcError.code)
            if (errorCode == ErrorCode.ERR_UNAUTHORIZED) {
                client.onSessionChanged()
            }
            val data = ((tree as? JsonObject)?.get("error") as? JsonObject)?.get("data")
            val refusal =
                ApiException(
                    errorCode,
                    null,
                    rpcError.code,
                    describeError(errorCode, rpcError.message, null, method, data),
                    serverMessage = rpcError.message,
                    data = data,
                )
            reportRefusal(refusal, client)
            throw refusal
        }
        // The decoded object is discarded, so the call returns Unit only once decoding finishes
        // without throwing.
        withContext(defaultDispatcher, JsonObjectDecoder(decoded))
    }

    /** `skill.delete`. Deletes one skill from the catalogue. */
    suspend fun deleteSkill(skillId: String) {
        // Only the skill id is sent, and no project scope, unlike skill.attach.
        val method = "skill.delete"
        val params =
            buildJsonObject {
                put("skill_id", JsonPrimitive(skillId))
            }
        val envelope =
            ClientJsonRpcRequest(id = "rpc-${Random.nextLong(from = 0, until = Long.MAX_VALUE)}", method = method, params = params)
        val httpResponse = dispatchWithRetry(client, method, envelope, canRefresh = true)
        client.bootId = httpResponse.headers["X-Sharpshooter-Boot"]
        checkResponse(httpResponse, client, method)
        val tree = withContext(defaultDispatcher, BodyJsonReader(httpResponse))
        val decoded = EngineJson.json.decodeFromJsonElement(ClientJsonRpcResponse.serializer(), tree)
        decoded.error?.let { rpcError ->
            val errorCode = ErrorCode.findByCodeOrRpcCode(rpcError.errorCode, rpcError.code)
            if (errorCode == ErrorCode.ERR_UNAUTHORIZED) {
                client.onSessionChanged()
            }
            val data = ((tree as? JsonObject)?.get("error") as? JsonObject)?.get("data")
            val refusal =
                ApiException(
                    errorCode,
                    null,
                    rpcError.code,
                    describeError(errorCode, rpcError.message, null, method, data),
                    serverMessage = rpcError.message,
                    data = data,
                )
            reportRefusal(refusal, client)
            throw refusal
        }
        // The decoder's result is discarded, as in setSkillAttached; a reply it cannot decode
        // still throws.
        withContext(defaultDispatcher, SkillDeleteDecoder(decoded))
    }

    /**
     * The constant is compile-time, so callers can reference it to compute the next offset, e.g.
     * offset + PAGE_LIMIT.
     */
    companion object {
        /** Page size sent as `limit` by [mineSkills]. */
        const val PAGE_LIMIT = 10
    }
}
