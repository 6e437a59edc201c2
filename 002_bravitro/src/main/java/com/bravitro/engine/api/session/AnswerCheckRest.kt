package com.bravitro.engine.api.session

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Response body of the answer-check REST endpoints.
 */
@Serializable
data class AnswerCheckRest(
    /** Claims put to the check. */
    val claims: Int = 0,
    /** Estimated check cost in USD. */
    @SerialName("estimate_usd") val estimateUsd: Double = 0.0,
    /** Whether the check re-fetches sources. */
    @SerialName("refetches_sources") val refetchesSources: Boolean = false,
)
