package com.bravitro.engine.client

import com.bravitro.engine.api.error.ErrorCategory
import com.bravitro.engine.api.error.ErrorCode

/**
 * Transport-level error classifier: maps [ErrorCode.category] to the kind of
 * recovery the caller should take.
 */
enum class ErrorKind {
    /**
     * AUTH and LICENSE categories both map here.
     */
    Auth,

    Protocol,

    Parse,

    Unknown;

    companion object {
        /**
         * Map a code to an [ErrorKind], or null when the code's category needs no recovery
         * (maintenance, setup) or no code is given.
         */
        fun fromErrorCode(code: ErrorCode?): ErrorKind? = when (code?.category) {
            // Codes in these two categories share one recovery path.
            ErrorCategory.AUTH, ErrorCategory.LICENSE -> Auth
            ErrorCategory.PROTOCOL -> Protocol
            ErrorCategory.UNKNOWN -> Unknown
            // These categories return null, the same as no code at all.
            ErrorCategory.MAINTENANCE, ErrorCategory.SETUP -> null
            // No code → no actionable signal; callers treat it like the success path.
            null -> null
        }
    }
}
