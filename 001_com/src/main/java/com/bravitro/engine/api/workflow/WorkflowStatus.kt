package com.bravitro.engine.api.workflow

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Workflow lifecycle status. Each entry is serialized under its lowercase name.
 */
@Serializable
enum class WorkflowStatus {
    /**
     * Each SerialName must equal the lowercase entry name, because wireName is derived from name
     * and does not read these annotations.
     */
    @SerialName("idle")
    IDLE,

    @SerialName("pending")
    PENDING,

    @SerialName("running")
    RUNNING,

    @SerialName("suspended")
    SUSPENDED,

    @SerialName("blocked")
    BLOCKED,

    @SerialName("complete")
    COMPLETE,

    @SerialName("failed")
    FAILED,

    @SerialName("aborted")
    ABORTED;

    /** The lowercase wire name for this status. */
    val wireName: String get() = name.lowercase()
}
