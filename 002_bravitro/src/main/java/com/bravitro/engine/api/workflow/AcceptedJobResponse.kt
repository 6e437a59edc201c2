/*
 * Deserializes the server's reply to an accepted job with kotlinx.serialization. Only status and
 * job_id are required; any other key missing from the JSON leaves its property null. SerialName
 * maps the snake_case keys to camelCase properties.
 */
package com.bravitro.engine.api.workflow

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Server response for an accepted job.
 */
@Serializable
data class AcceptedJobResponse(
    val status: String,
    @SerialName("job_id") val jobId: String,
    val tier: String? = null,
    @SerialName("estimate_low_usd") val estimateLowUsd: Double? = null,
    @SerialName("estimate_high_usd") val estimateHighUsd: Double? = null,
    @SerialName("budget_remaining_usd") val budgetRemainingUsd: Double? = null,
    @SerialName("budget_warning") val budgetWarning: BudgetWarningDto? = null,
    @SerialName("effective_tier") val effectiveTier: String? = null,
    @SerialName("requested_tier") val requestedTier: String? = null,
    @SerialName("queue_position") val queuePosition: Int? = null,
    @SerialName("queued_behind") val queuedBehind: QueuedBehindDto? = null,
) {
    /**
     * Holds known values of status as constants, so code reading the response need not repeat the
     * string literals.
     */
    companion object {
        const val STATUS_QUEUED = "queued"
        const val STATUS_STOPPED = "stopped"
    }
}
