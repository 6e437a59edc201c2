/*
 * Decodes a status JSON object into nullable Kotlin properties with kotlinx.serialization, so each
 * field accepts JSON null.
 */
package com.bravitro.engine.api.implement

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * SerialName binds the snake_case keys, while mode uses its property name as its key.
 */
@Serializable
data class ImplementationStatusResponse(
    @SerialName("current_task") val currentTask: String?,
    @SerialName("current_plan") val currentPlan: String?,
    val mode: String?,
    @SerialName("tasks_completed") val tasksCompleted: Int?,
    @SerialName("tasks_total") val tasksTotal: Int?,
)
