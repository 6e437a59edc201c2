/*
 * Describes one task of a plan for kotlinx.serialization, mapping camelCase properties to the
 * snake_case keys named in SerialName.
 */
package com.bravitro.engine.api.plan

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only id, planId and title are required when decoding; any other absent key takes its default:
 * status "PENDING", empty lists, null strings, sortOrder 0 and both flags false.
 */
@Serializable
data class PlanTaskDto(
    val id: String,
    @SerialName("plan_id") val planId: String,
    val title: String,
    val status: String = "PENDING",
    @SerialName("requirement_ref") val requirementRef: String? = null,
    @SerialName("task_type") val taskType: String? = null,
    val files: List<String> = emptyList(),
    val steps: List<String> = emptyList(),
    @SerialName("sort_order") val sortOrder: Int = 0,
    @SerialName("started_at") val startedAt: String? = null,
    @SerialName("completed_at") val completedAt: String? = null,
    @SerialName("pack_hint") val packHint: String? = null,
    @SerialName("completion_predicates") val completionPredicates: List<CompletionPredicateDto> = emptyList(),
    val destructive: Boolean = false,
    @SerialName("no_change_expected") val noChangeExpected: Boolean = false,
) {
    /**
     * An empty companion still gives PlanTaskDto.Companion as a receiver for extension functions.
     */
    companion object
}
