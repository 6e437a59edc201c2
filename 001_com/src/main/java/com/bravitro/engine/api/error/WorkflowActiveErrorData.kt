package com.bravitro.engine.api.error

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The busy_session_id value can be absent from the payload and still decode, because of its null
 * default; kind has no default, so it must be present.
 */
@Serializable
/**
 * [kind]'s wire values live in [KIND_RUNNING] / [KIND_AWAITING_ANSWERS] /
 * [KIND_ADMISSION]. [busySessionId] is optional and defaults to null.
 */
public data class WorkflowActiveErrorData(
    @SerialName("busy_session_id") val busySessionId: String? = null,
    val kind: String,
) {
    public companion object {
        public const val KIND_RUNNING: String = "running"
        public const val KIND_AWAITING_ANSWERS: String = "awaiting_answers"
        public const val KIND_ADMISSION: String = "admission"
    }
}
