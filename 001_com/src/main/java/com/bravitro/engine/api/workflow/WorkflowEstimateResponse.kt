/*
 * Carries a workflow usage estimate in serialized form: its state, calibration version, and
 * optional reason, tier, allocation, plan and low-to-high percent range.
 */
package com.bravitro.engine.api.workflow

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Decoding needs only state and calibration_version; any other field left out becomes null.
 */
@Serializable
data class WorkflowEstimateResponse(
    val state: UsageEstimateState,
    val reason: String? = null,
    @SerialName("calibration_version") val calibrationVersion: String,
    @SerialName("effective_tier") val effectiveTier: String? = null,
    @SerialName("allocation_usd") val allocationUsd: Double? = null,
    @SerialName("plan_name") val planName: String? = null,
    @SerialName("low_percent") val lowPercent: Double? = null,
    @SerialName("high_percent") val highPercent: Double? = null,
)
