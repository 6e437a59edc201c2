package com.bravitro.engine.api.workflow

import kotlinx.serialization.Serializable

/**
 * Active workflows: the count, the ids split into running and suspended,
 * and the full id list.
 */
@Serializable
data class WorkflowActiveResponse(
    val count: Int,
    val running: List<String>,
    val suspended: List<String>,
    val ids: List<String>,
)
