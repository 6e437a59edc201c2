package com.bravitro.engine.api.daemon

import kotlinx.serialization.Serializable

/**
 * Response body for a deep health check.
 */
@Serializable
public data class HealthDeepResponse(
    val report: String,
    val checks: List<HealthCheckDto>,
    val summary: HealthSummaryDto,
    val methods: HealthMethodsDto,
)
