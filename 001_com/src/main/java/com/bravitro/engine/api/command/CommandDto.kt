/*
 * Serializable command description in which only name is required, because every other field has a
 * default; three fields use snake_case wire names.
 */
package com.bravitro.engine.api.command

import com.bravitro.engine.api.workflow.EffortLevel
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * isWorkflowCommand, name, description, category and priority keep their Kotlin property names as
 * serialized keys.
 */
@Serializable
data class CommandDto(
    val name: String,
    @SerialName("display_name") val displayName: String? = null,
    val description: String? = null,
    val category: String? = null,
    val isWorkflowCommand: Boolean = false,
    val priority: Int = 0,
    @SerialName("is_default") val isDefault: Boolean = false,
    @SerialName("minimum_effort") val minimumEffort: EffortLevel? = null,
) {
    /**
     * The empty companion lets other code attach extension functions called as
     * CommandDto.something.
     */
    companion object
}
