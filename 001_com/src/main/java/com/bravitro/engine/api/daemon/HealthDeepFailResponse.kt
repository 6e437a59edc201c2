package com.bravitro.engine.api.daemon

import kotlinx.serialization.Serializable

/**
 * Response body for a failing deep health check. Has the same shape as
 * [HealthDeepResponse] except there's no "methods" block.
 */
@Serializable
public data class HealthDeepFailResponse(
    val report: String,
    val checks: List<HealthCheckDto> = emptyList(),
    val summary: HealthSummaryDto,
)
