package com.bravitro.engine.client.net

import com.bravitro.engine.api.json.EngineJson
import com.bravitro.engine.api.error.FailureKind2
import com.bravitro.engine.api.error.ErrorCode
import com.bravitro.engine.api.error.WorkflowActiveErrorData
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.contentOrNull

/**
 * API error carrying an HTTP status and/or a JSON-RPC error code.
 *
 * Two distinct code properties:
 * - [httpStatus]: the true HTTP status, or null.
 * - [rpcCode]: the JSON-RPC error code, or null.
 *
 * @property errorCode The known [ErrorCode] of the failure, or null when there is none.
 */
class ApiException(
    val errorCode: ErrorCode?,
    val httpStatus: Int?,
    val rpcCode: Int?,
    message: String,
    /** Retry-After value in seconds, or null if absent. */
    val retryAfterSeconds: Long? = null,
    /**
     * Server-supplied human-readable message extracted from the error response
     * body.
     */
    val serverMessage: String? = null,
    /**
     * Server-supplied stable error identifier from the response body (e.g.
     * `"rate_limit_exceeded"`).
     */
    val serverErrorId: String? = null,
    /**
     * Structured error data extracted from the error's `data` field.
     */
    val data: JsonElement? = null,
) : Exception(message) {

    /**
     * True when the error is `ERR_NO_CHECKPOINT` with a
     * `{"reason": "workspace_files_expired"}` data payload.
     */
    val isWorkspaceFilesExpired: Boolean
        get() = errorCode == ErrorCode.ERR_NO_CHECKPOINT &&
            ((data as? JsonObject)?.get("reason") as? JsonPrimitive)?.contentOrNull ==
            "workspace_files_expired"

    /**
     * Structured `ERR_WORKFLOW_ACTIVE` data, or null if absent/undecodable
     * or the error isn't that code.
     */
    val workflowActiveData: WorkflowActiveErrorData?
        get() = data?.takeIf { errorCode == ErrorCode.ERR_WORKFLOW_ACTIVE }?.let {
            // A payload that does not match WorkflowActiveErrorData yields null instead of
            // throwing, so callers must treat null as either absent or unreadable data.
            runCatching {
                // Decoding runs on every property read; the result is not cached.
                EngineJson.json.decodeFromJsonElement(WorkflowActiveErrorData.serializer(), it)
            }.getOrNull()
        }

    /**
     * True when this error is a server-side failure (HTTP status >= 500
     * with no JSON-RPC code, server message or server error id).
     */
    val isServerError: Boolean
        get() = (httpStatus ?: 0) >= 500 && rpcCode == null && serverMessage == null && serverErrorId == null

    /**
     * True when the error code belongs to [FailureKind2.PAYMENT].
     */
    val isPaymentRequired: Boolean
        get() = errorCode?.category == FailureKind2.PAYMENT

    /**
     * True when the server reports the entitlement as unavailable.
     */
    val isEntitlementUnavailable: Boolean
        get() = serverErrorId == "entitlement_unavailable"

    /**
     * Payment-required failure that is neither entitlement-unavailable nor
     * rate-limited.
     */
    val isGenericCategoryError: Boolean
        get() = isPaymentRequired && !isEntitlementUnavailable && !isRateLimited

    /**
     * Rate limit hit: `serverErrorId == "rate_limit_exceeded"`.
     */
    val isRateLimited: Boolean
        get() = serverErrorId == "rate_limit_exceeded"

    /**
     * The [SubscriptionState] to recover through, or null when this error is
     * not a generic payment-required failure or has no mapping.
     */
    val recoveryAction: SubscriptionState?
        get() = if (!isGenericCategoryError) null else errorCode?.let { allowanceFor(it) }

    /**
     * True when this error is retryable: rate-limited or in
     * [FailureKind2.TRANSIENT].
     */
    val isRetryable: Boolean
        get() = isRateLimited || errorCode?.category == FailureKind2.TRANSIENT

    /** True when the daemon refused the caller's identity ([FailureKind2.AUTH]). */
    val isAuthFailure: Boolean
        get() = errorCode?.category == FailureKind2.AUTH

    /**
     * The [httpStatus], falling back to [rpcCode], or 0 when neither is set.
     */
    @Deprecated(
        level = DeprecationLevel.WARNING,
        message = "Ambiguous: HTTP status and JSON-RPC code are different number " +
            "spaces. Use errorCode (or isPaymentRequired / isTransient); use " +
            "httpStatus for a true HTTP status.",
        replaceWith = ReplaceWith("errorCode"),
    )
    /**
     * Because httpStatus wins, an error carrying both values reports the HTTP status, and an HTTP
     * 500 with an RPC code -32000 reads as 500. Zero means neither was set, not a real code.
     */
    val effectiveCode: Int get() = httpStatus ?: rpcCode ?: 0
}
