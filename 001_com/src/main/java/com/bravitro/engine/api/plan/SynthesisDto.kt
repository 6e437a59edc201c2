/*
 * Holds a synthesis plan for kotlinx.serialization, mapping the JSON keys plan_id and spec_summary
 * onto properties.
 */
package com.bravitro.engine.api.plan

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * When decoding, only plan_id is required, and absent lists default to empty.
 */
@Serializable
data class SynthesisDto(
    @SerialName("plan_id") val planId: String,
    @SerialName("spec_summary") val specSummary: String? = null,
    val phases: List<String> = emptyList(),
    val tasks: List<SynthesisTaskDto> = emptyList(),
)
