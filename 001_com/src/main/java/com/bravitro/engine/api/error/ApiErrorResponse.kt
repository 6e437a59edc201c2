/*
 * Wraps an error text and an optional numeric code in a serializable envelope; the companion
 * factories fill both fields from an ErrorCode.
 */
package com.bravitro.engine.api.error

import kotlinx.serialization.Serializable

/**
 * API error response envelope.
 */
@Serializable
data class ApiErrorResponse(
    val error: String,
    val code: Int? = null,
) {
    companion object {
        fun fromErrorCode(code: ErrorCode): ApiErrorResponse {
            return ApiErrorResponse(
                error = code.clientMessage,
                code = code.rpcCode,
            )
        }

        /**
         * Keeps rpcCode from the given code but uses message as the error text instead of
         * clientMessage.
         */
        fun fromErrorCodeWithMessage(code: ErrorCode, message: String): ApiErrorResponse {
            return ApiErrorResponse(
                error = message,
                code = code.rpcCode,
            )
        }
    }
}
