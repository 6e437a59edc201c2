/*
 * Models a failed JSON-RPC or HTTP call by carrying the mapped error code, the HTTP status, the
 * JSON-RPC code, the server error id and the raw error data. Getters derived from these values
 * classify the failure as auth, credential, rate-limit, transient or server. Other getters decode
 * code-specific payloads from data with the shared API codec. They return null or empty when the
 * code differs or decoding fails.
 */
package com.bravitro.engine.client.net

import com.bravitro.engine.api.json.EngineJson
import com.bravitro.engine.api.error.ErrorCategory
import com.bravitro.engine.api.error.ErrorCode
import kotlin.collections.emptyList
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.contentOrNull

/**
 * Every classifier is a getter, so it is re-evaluated on each access and depends only on these
 * constructor values.
 */
class RpcException(
    val errorCode: ErrorCode?,
    val httpStatus: Int?,
    val rpcCode: Int?,
    message: String,
    val retryAfterSeconds: Long? = null,
    val serverMessage: String? = null,
    /** Server error id (e.g. "rate_limit_exceeded"). */
    val serverErrorId: String? = null,
    /** Raw JSON-RPC `error.data`, if any. */
    val data: kotlinx.serialization.json.JsonElement? = null,
) : Exception(message) {

    /** True when the error is `ERR_NO_CHECKPOINT` with reason `workspace_files_expired`. */
    val isWorkspaceFilesExpired: Boolean
        get() = errorCode == ErrorCode.ERR_NO_CHECKPOINT &&
            (data as? JsonObject)
                ?.get("reason")
                ?.let { it as? JsonPrimitive }
                ?.contentOrNull == "workspace_files_expired"

    /** Typed `ERR_WORKFLOW_ACTIVE` payload. Null off other codes or when it cannot be decoded. */
    val workflowActiveData: com.bravitro.engine.api.error.WorkflowActiveErrorData? get() {
        val d = data ?: return null
        if (errorCode != ErrorCode.ERR_WORKFLOW_ACTIVE) return null
        // Both data and the matching code are required, and runCatching turns any decode failure
        // into null.
        return runCatching {
            EngineJson.json.decodeFromJsonElement(
                com.bravitro.engine.api.error.WorkflowActiveErrorData.serializer(),
                d,
            )
        }.getOrNull()
    }

    /** Refused fields from the `ERR_TOPIC_DECLINED` payload; empty off that code or when it cannot be decoded. */
    val refusedFields: List<com.bravitro.engine.api.memory.ImportField> get() {
        val d = data ?: return emptyList()
        if (errorCode != ErrorCode.ERR_TOPIC_DECLINED) return emptyList()
        // A decode failure yields an empty list, so callers cannot tell a malformed payload from
        // one with no refusals.
        return runCatching {
            EngineJson.json.decodeFromJsonElement(
                com.bravitro.engine.api.profile.AccountTextRefusalData.serializer(),
                d,
            ).refusedFields
        }.getOrDefault(emptyList())
    }

    /**
     * Only a bare 5xx counts. Status 503 with no rpcCode, server message or error id is true,
     * while a null status is treated as 0 and gives false.
     */
    val isServerError: Boolean get() = (httpStatus ?: 0) >= 500 && rpcCode == null && serverMessage == null && serverErrorId == null
    val isAuthError: Boolean get() = errorCode?.category == ErrorCategory.AUTH
    /** Server reported the error id `entitlement_unavailable`. */
    val isEntitlementUnavailable: Boolean get() = serverErrorId == "entitlement_unavailable"
    /**
     * Rate-limit and entitlement ids are excluded, so an AUTH-category rate-limit error is not a
     * credential error.
     */
    val isCredentialError: Boolean get() = isAuthError && !isEntitlementUnavailable && !isRateLimited
    val isRateLimited: Boolean get() = serverErrorId == "rate_limit_exceeded"
    /** Credential error kind for [errorCode]; null unless [isCredentialError]. */
    val credentialErrorKind: CredentialErrorKind?
        get() = if (!isCredentialError) null else errorCode?.let { credentialErrorKindOf(it) }
    /**
     * Rate limiting counts as transient whatever errorCode's category is.
     */
    val isTransient: Boolean get() = isRateLimited || errorCode?.category == ErrorCategory.TRANSIENT
    /**
     * The value falls back from httpStatus to rpcCode and then to 0.
     */
    @Deprecated("Ambiguous: HTTP status and JSON-RPC code are different number spaces. Use errorCode (or isPaymentRequired / isTransient); use httpStatus for a true HTTP status.", ReplaceWith("errorCode"))
    val statusCode: Int get() = httpStatus ?: rpcCode ?: 0
}
