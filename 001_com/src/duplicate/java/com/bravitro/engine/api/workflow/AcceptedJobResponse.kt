/*
 * Defines the JSON payload for a job accepted into the queue, with snake_case keys mapped to
 * properties through SerialName; only status and jobId are required, while tier, cost estimates,
 * budget details and queue position default to null.
 */
package com.bravitro.engine.api.workflow

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** Response for a job accepted into the queue. */
@Serializable
data class AcceptedJobResponse(
    val status: String,
    @SerialName("job_id")
    val jobId: String,
    val tier: String? = null,
    @SerialName("estimate_low_usd")
    val estimateLowUsd: Double? = null,
    @SerialName("estimate_high_usd")
    val estimateHighUsd: Double? = null,
    @SerialName("budget_remaining_usd")
    val budgetRemainingUsd: Double? = null,
    @SerialName("budget_warning")
    val budgetWarning: BudgetWarningDto? = null,
    @SerialName("effective_tier")
    val effectiveTier: String? = null,
    @SerialName("requested_tier")
    val requestedTier: String? = null,
    @SerialName("queue_position")
    val queuePosition: Int? = null,
) {
    companion object {
        /**
         * A named value for status, which is a plain String, so nothing here limits it to this
         * constant.
         */
        const val STATUS_QUEUED = "queued"
    }
}
