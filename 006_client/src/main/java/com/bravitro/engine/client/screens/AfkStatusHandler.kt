/*
 * Wraps the `skill.mine`, `skill.attach`, `skill.delete` and `skill.update` JSON-RPC calls over a
 * shared AccountStateStore, with every method following the same fixed sequence. It builds a
 * params object, wraps it in a request with a random id and posts it through dispatchWithRetry. It
 * then reports the boot header and deployed version back to the client, parses the body on the IO
 * dispatcher and checks the JSON-RPC envelope for an error. On error it may trigger the client's
 * auth-state handling, records the failure and throws ApiException; otherwise it decodes the
 * result into a method-specific type.
 */
package com.bravitro.engine.client.screens

import com.bravitro.engine.api.error.ErrorCode
import com.bravitro.engine.api.json.EngineJson
import com.bravitro.engine.api.skill.MySkillDto
import com.bravitro.engine.api.skill.SkillDeleteResponse
import com.bravitro.engine.api.skill.SkillMineResponse
import com.bravitro.engine.api.skill.SkillUpdateResponse
import com.bravitro.engine.client.net.ClientJsonRpcRequest
import com.bravitro.engine.client.net.ClientJsonRpcResponse
import com.bravitro.engine.client.net.ApiException
import com.bravitro.engine.client.net.AccountStateStore
import com.bravitro.engine.client.net.dispatchWithRetry
import com.bravitro.engine.client.net.MAX_ATTEMPTS
import com.bravitro.engine.client.net.checkResponse
import com.bravitro.engine.client.net.describeError
import com.bravitro.engine.client.net.reportRefusal
import com.bravitro.engine.client.platform.io
import io.ktor.client.statement.bodyAsText
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlin.random.Random

/**
 * Client for the skill JSON-RPC methods (`skill.mine`, `skill.attach`,
 * `skill.delete`, `skill.update`). Each request is built by hand with explicit
 * `put("key", JsonPrimitive(value))` calls.
 */
class AfkStatusHandler internal constructor(private val rpcClient: AccountStateStore) {

    /**
     * Both constants are fixed at class load and shared by every instance.
     */
    public companion object {
        @JvmField public val PROTOCOL_VERSION: Int = MAX_ATTEMPTS

        /** Page size for the panel's `skill.mine` pages. */
        public const val PAGE_SIZE: Int = 10
    }

    /**
     * Fetch one page of the caller's project-scoped skills via `skill.mine`.
     *
     * - [projectId]: the project id; a `null` value OMITS the param.
     * - [offset]: zero-based row offset.
     *
     * Returns the decoded [SkillMineResponse] on success; a server error
     * is rethrown as [ApiException].
     */
    public suspend fun fetchSkillPage(
        projectId: String?,
        offset: Int,
    ): SkillMineResponse {
        // The same string names the JSON-RPC method, is passed to dispatchWithRetry and is used for
        // header bookkeeping and error text, so all of them stay in step.
        val rpcMethod = "skill.mine"

        // Params are put in order project_id, limit, offset; limit is always PAGE_SIZE, so with
        // offset 20 the request asks for rows 20 to 29, the third page.
        val paramsElement = buildJsonObject {
            // A null projectId leaves the key out entirely rather than sending JSON null.
            if (projectId != null) put("project_id", JsonPrimitive(projectId))
            put("limit", JsonPrimitive(PAGE_SIZE))
            put("offset", JsonPrimitive(offset))
        }

        // The id is "rpc-" plus a random long in [0, Long.MAX_VALUE), so it is never negative,
        // e.g. "rpc-4821907731"; uniqueness is only probabilistic.
        val fresh = ClientJsonRpcRequest(
            method = rpcMethod,
            params = paramsElement,
            id = "rpc-" + Random.nextLong(0L, Long.MAX_VALUE),
        )

        // The third argument is passed as true by every method here.
        val httpResponse = dispatchWithRetry(rpcClient, rpcMethod, fresh, true)

        // Headers.get returns null when the header is absent, so recordBootFromHeaders receives
        // null in that case.
        rpcClient.setBootId(httpResponse.headers["X-Sharpshooter-Boot"])
        // Runs before the body is read, so version tracking happens even for responses that carry
        // an RPC error.
        checkResponse(httpResponse, rpcClient, rpcMethod)

        // The body is read and parsed on the IO dispatcher; a non-JSON body throws a serialization
        // exception here, before any envelope check.
        val responseElement = withContext(io) {
            EngineJson.json.parseToJsonElement(httpResponse.bodyAsText())
        }

        // The raw element is kept, not just this typed envelope, because the error data is read
        // from it below.
        val rpcResponse = EngineJson.json.decodeFromJsonElement(
            ClientJsonRpcResponse.serializer(),
            responseElement,
        )

        // An error envelope always ends in a throw, so the result is decoded only on success.
        rpcResponse.error?.let { err ->
            if (ErrorCode.findByCodeOrRpcCode(err.errorCode, err.code) == ErrorCode.ERR_UNAUTHORIZED) {
                // The auth-state handler runs before the exception is built and recorded, so it
                // has run by the time the caller sees the throw.
                rpcClient.onSessionChanged()
            }
            // fromCodes combines the named errorCode with the numeric code into one ErrorCode,
            // which drives both the message text and the exception's code.
            val code = ErrorCode.findByCodeOrRpcCode(err.errorCode, err.code)
            // error.data is read from the raw JSON, giving any JSON value, or null when it is
            // absent or when error is not an object.
            val errorData = ((responseElement as? JsonObject)?.get("error") as? JsonObject)?.get("data")
            val exception = ApiException(
                code,
                null,
                err.code,
                describeError(code, err.message, null, rpcMethod, errorData),
                serverMessage = err.message,
                data = errorData,
            )
            // The failure is recorded on the client before throwing, so every error path reports
            // once.
            reportRefusal(exception, rpcClient)
            throw exception
        }

        // A missing result is replaced by JsonNull, which fails to decode into SkillMineResponse,
        // so a success envelope without a result still throws.
        return withContext(io) {
            EngineJson.json.decodeFromJsonElement(
                SkillMineResponse.serializer(),
                rpcResponse.result ?: JsonNull,
            )
        }
    }

    /**
     * Fetch ONE skill with its full body via `skill.mine` fetch-by-id —
     * `skill_id` + `include_body: true`.
     */
    public suspend fun getSkill(projectId: String?, skillId: String): MySkillDto {
        // Reuses `skill.mine` with the same request and error sequence as fetchSkillPage; only the
        // params differ.
        val rpcMethod = "skill.mine"
        val paramsElement = buildJsonObject {
            if (projectId != null) put("project_id", JsonPrimitive(projectId))
            // Asking by skill_id with no limit or offset, unlike the paged call above.
            put("skill_id", JsonPrimitive(skillId))
            // The include_body flag asks the server for the skill body, which the paged call does
            // not request.
            put("include_body", JsonPrimitive(true))
        }

        val fresh = ClientJsonRpcRequest(
            method = rpcMethod,
            params = paramsElement,
            id = "rpc-" + Random.nextLong(0L, Long.MAX_VALUE),
        )
        val httpResponse = dispatchWithRetry(rpcClient, rpcMethod, fresh, true)
        rpcClient.setBootId(httpResponse.headers["X-Sharpshooter-Boot"])
        checkResponse(httpResponse, rpcClient, rpcMethod)

        val responseElement = withContext(io) {
            EngineJson.json.parseToJsonElement(httpResponse.bodyAsText())
        }
        val rpcResponse = EngineJson.json.decodeFromJsonElement(
            ClientJsonRpcResponse.serializer(), responseElement,
        )
        rpcResponse.error?.let { err ->
            if (ErrorCode.findByCodeOrRpcCode(err.errorCode, err.code) == ErrorCode.ERR_UNAUTHORIZED) {
                rpcClient.onSessionChanged()
            }
            val code = ErrorCode.findByCodeOrRpcCode(err.errorCode, err.code)
            val errorData = ((responseElement as? JsonObject)?.get("error") as? JsonObject)?.get("data")
            val exception = ApiException(
                code,
                null,
                err.code,
                describeError(code, err.message, null, rpcMethod, errorData),
                serverMessage = err.message,
                data = errorData,
            )
            reportRefusal(exception, rpcClient)
            throw exception
        }
        // The single() call that follows throws NoSuchElementException when skills is empty and
        // IllegalArgumentException when it holds more than one row.
        val page = withContext(io) {
            EngineJson.json.decodeFromJsonElement(
                SkillMineResponse.serializer(), rpcResponse.result ?: JsonNull,
            )
        }
        // Fetch-by-id is expected to return exactly one row.
        return page.skills.single()
    }

    /**
     * Attach or detach a skill to [projectId] via `skill.attach`.
     *
     * The success response carries no fields we read here, so it only needs to
     * parse without error — any server error envelope rethrows as [ApiException].
     */
    public suspend fun setSkillAttached(projectId: String, skillId: String, enabled: Boolean) {
        val rpcMethod = "skill.attach"

        val paramsElement = buildJsonObject {
            // All three params are always sent; there is no optional key, unlike the `skill.mine`
            // calls.
            put("project_id", JsonPrimitive(projectId))
            put("skill_id", JsonPrimitive(skillId))
            // The same call both attaches and detaches: enabled true attaches, false detaches.
            put("enabled", JsonPrimitive(enabled))
        }

        val fresh = ClientJsonRpcRequest(
            method = rpcMethod,
            params = paramsElement,
            id = "rpc-" + Random.nextLong(0L, Long.MAX_VALUE),
        )

        val httpResponse = dispatchWithRetry(rpcClient, rpcMethod, fresh, true)

        rpcClient.setBootId(httpResponse.headers["X-Sharpshooter-Boot"])
        checkResponse(httpResponse, rpcClient, rpcMethod)

        val responseElement = withContext(io) {
            EngineJson.json.parseToJsonElement(httpResponse.bodyAsText())
        }

        val rpcResponse = EngineJson.json.decodeFromJsonElement(
            ClientJsonRpcResponse.serializer(),
            responseElement,
        )

        rpcResponse.error?.let { err ->
            if (ErrorCode.findByCodeOrRpcCode(err.errorCode, err.code) == ErrorCode.ERR_UNAUTHORIZED) {
                rpcClient.onSessionChanged()
            }
            val code = ErrorCode.findByCodeOrRpcCode(err.errorCode, err.code)
            val errorData = ((responseElement as? JsonObject)?.get("error") as? JsonObject)?.get("data")
            val exception = ApiException(
                code,
                null,
                err.code,
                describeError(code, err.message, null, rpcMethod, errorData),
                serverMessage = err.message,
                data = errorData,
            )
            reportRefusal(exception, rpcClient)
            throw exception
        }
        // Success body is ignored beyond a clean parse.
        withContext(io) {
            // The decoded JsonObject is discarded; a result that is missing or not a JSON object
            // fails here and throws.
            EngineJson.json.decodeFromJsonElement(
                JsonObject.serializer(),
                rpcResponse.result ?: JsonNull,
            )
        }
    }

    /**
     * Delete a skill via `skill.delete`; account-scoped, so NO project id.
     * The decoded [SkillDeleteResponse] is only parsed; throws [ApiException].
     */
    public suspend fun deleteSkill(skillId: String) {
        val rpcMethod = "skill.delete"
        val paramsElement = buildJsonObject {
            // skill_id is the only param; no project_id is sent.
            put("skill_id", JsonPrimitive(skillId))
        }

        val fresh = ClientJsonRpcRequest(
            method = rpcMethod,
            params = paramsElement,
            id = "rpc-" + Random.nextLong(0L, Long.MAX_VALUE),
        )
        val httpResponse = dispatchWithRetry(rpcClient, rpcMethod, fresh, true)
        rpcClient.setBootId(httpResponse.headers["X-Sharpshooter-Boot"])
        checkResponse(httpResponse, rpcClient, rpcMethod)

        val responseElement = withContext(io) {
            EngineJson.json.parseToJsonElement(httpResponse.bodyAsText())
        }
        val rpcResponse = EngineJson.json.decodeFromJsonElement(
            ClientJsonRpcResponse.serializer(), responseElement,
        )
        rpcResponse.error?.let { err ->
            if (ErrorCode.findByCodeOrRpcCode(err.errorCode, err.code) == ErrorCode.ERR_UNAUTHORIZED) {
                rpcClient.onSessionChanged()
            }
            val code = ErrorCode.findByCodeOrRpcCode(err.errorCode, err.code)
            val errorData = ((responseElement as? JsonObject)?.get("error") as? JsonObject)?.get("data")
            val exception = ApiException(
                code,
                null,
                err.code,
                describeError(code, err.message, null, rpcMethod, errorData),
                serverMessage = err.message,
                data = errorData,
            )
            reportRefusal(exception, rpcClient)
            throw exception
        }
        // The SkillDeleteResponse value is thrown away; decoding only checks that the result has
        // the expected shape.
        withContext(io) {
            EngineJson.json.decodeFromJsonElement(
                SkillDeleteResponse.serializer(), rpcResponse.result ?: JsonNull,
            )
        }
    }

    /**
     * Update a skill via `skill.update`. `name`/`body` are REQUIRED;
     * `description` is OPTIONAL (omitted when `null`). Returns the
     * server-reported skill id.
     */
    public suspend fun updateSkill(
        skillId: String,
        name: String,
        description: String?,
        body: String,
    ): String {
        val rpcMethod = "skill.update"
        val paramsElement = buildJsonObject {
            put("skill_id", JsonPrimitive(skillId))
            put("name", JsonPrimitive(name))
            // A null description is omitted, not sent as JSON null.
            if (description != null) put("description", JsonPrimitive(description))
            put("body", JsonPrimitive(body))
        }

        val fresh = ClientJsonRpcRequest(
            method = rpcMethod,
            params = paramsElement,
            id = "rpc-" + Random.nextLong(0L, Long.MAX_VALUE),
        )
        val httpResponse = dispatchWithRetry(rpcClient, rpcMethod, fresh, true)
        rpcClient.setBootId(httpResponse.headers["X-Sharpshooter-Boot"])
        checkResponse(httpResponse, rpcClient, rpcMethod)

        val responseElement = withContext(io) {
            EngineJson.json.parseToJsonElement(httpResponse.bodyAsText())
        }
        val rpcResponse = EngineJson.json.decodeFromJsonElement(
            ClientJsonRpcResponse.serializer(), responseElement,
        )
        rpcResponse.error?.let { err ->
            if (ErrorCode.findByCodeOrRpcCode(err.errorCode, err.code) == ErrorCode.ERR_UNAUTHORIZED) {
                rpcClient.onSessionChanged()
            }
            val code = ErrorCode.findByCodeOrRpcCode(err.errorCode, err.code)
            val errorData = ((responseElement as? JsonObject)?.get("error") as? JsonObject)?.get("data")
            val exception = ApiException(
                code,
                null,
                err.code,
                describeError(code, err.message, null, rpcMethod, errorData),
                serverMessage = err.message,
                data = errorData,
            )
            reportRefusal(exception, rpcClient)
            throw exception
        }
        // The result must decode as SkillUpdateResponse; a missing result becomes JsonNull and
        // fails here.
        val response = withContext(io) {
            EngineJson.json.decodeFromJsonElement(
                SkillUpdateResponse.serializer(), rpcResponse.result ?: JsonNull,
            )
        }
        // Returns the id reported by the server rather than the skillId argument.
        return response.skillId
    }
}
