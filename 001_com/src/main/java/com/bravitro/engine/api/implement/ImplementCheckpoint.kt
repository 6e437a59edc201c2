package com.bravitro.engine.api.implement

import kotlinx.serialization.Serializable

/**
 * Resume checkpoint of an implement run over a plan's tasks.
 */
@Serializable
public data class ImplementCheckpoint(
    /** The session this checkpoint belongs to. */
    val sessionId: String = "",
    /** The plan's task ids. */
    val planTaskIds: List<String> = emptyList(),
    /** How many tasks are completed. */
    val completedCount: Int = 0,
    /** The last completed task's id. */
    val lastTaskId: String? = null,
    /** Process id of the writer. */
    val pid: Long  = 0,
    /** Timestamp of the last update. */
    val ts: Long   = 0,
    /** Identity of the operator, if known. */
    val operatorId: String? = null,
    /** The original session id, if any. */
    val originalSessionId: String? = null,
)
