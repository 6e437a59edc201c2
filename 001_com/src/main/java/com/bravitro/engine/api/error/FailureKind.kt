/*
 * Constants may be reordered freely, but renaming or removing one stops values already encoded
 * under the old name from decoding.
 */
package com.bravitro.engine.api.error

import kotlinx.serialization.Serializable

/**
 * Kind of failure, serialized by its constant name.
 */
@Serializable
public enum class FailureKind {
    DISPATCHER_ERROR,

    REFUSAL,

    PHASE_CRASH,

    VERIFICATION_REJECTED,

    RETRY_EXHAUSTED,

    DEGRADED_QUALITY,

    DEGRADED_PROVIDER,

    CONTENT_BUDGET,

    PLAN_GROUNDING,

    POST_PHASE_SYNC,

    TIMEOUT,

    ABORTED,

    INTERRUPTED,

    USAGE_EXHAUSTED,

    DEGRADED_STEP,
}
