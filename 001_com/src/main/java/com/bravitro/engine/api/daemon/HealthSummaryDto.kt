/*
 * Serializable value holding three counts: pass, warn and fail.
 */
package com.bravitro.engine.api.daemon

import kotlinx.serialization.Serializable

@Serializable
data class HealthSummaryDto(
    val pass: Int,
    val warn: Int,
    val fail: Int,
)
