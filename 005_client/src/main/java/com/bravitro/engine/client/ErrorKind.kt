package com.bravitro.engine.client

import com.bravitro.engine.api.error.ErrorCode
import com.bravitro.engine.api.error.FailureKind2

/**
 * Transport-level error classifier: maps [ErrorCode.category] to the kind of
 * recovery the caller should take.
 */
enum class ErrorKind {
    /**
     * AUTH and FORBIDDEN categories both map here.
     */
    Auth,

    Protocol,

    Parse,

    Unknown;

    companion object {
        /**
         * Map a code to an [ErrorKind], or null when the code's category needs no recovery
         * (payment, transient) or no code is given.
         */
        fun fromErrorCode(code: ErrorCode?): ErrorKind? = when (code?.category) {
            // Codes in these two categories share one recovery path (FORBIDDEN: the account or
            // client may not use the call, the licence refusal).
            FailureKind2.AUTH, FailureKind2.FORBIDDEN -> Auth
            FailureKind2.PROTOCOL -> Protocol
            FailureKind2.FAILED -> Unknown
            // These categories return null, the same as no code at all: a payment refusal is the
            // subscription prompt's (allowanceFor), a transient one is retried by its caller.
            FailureKind2.PAYMENT, FailureKind2.TRANSIENT -> null
            // No code → no actionable signal; callers treat it like the success path.
            null -> null
        }
    }
}
