package com.bravitro.engine.api.session

import kotlinx.serialization.Serializable

/** A plan with its tasks and progress. */
@Serializable
data class RecoverPlanDto(
    val planId: String,
    val title: String,
    val format: String,
    val isComplete: Boolean,
    val currentTask: String?,
    val nextPending: String?,
    val tasks: List<RecoverTaskDto>,
    val progress: RecoverProgressDto,
)
