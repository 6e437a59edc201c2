package com.bravitro.engine.api.daemon

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The daemon's verdict on a cache configuration. Each [driftItems] entry names one
 * concrete finding.
 */
@Serializable
public data class CacheValidateResponse(
    /** The daemon's validity verdict. */
    val valid: Boolean,
    /** Human-readable report. */
    val report: String,
    /** One concrete drift item per mismatch. */
    @SerialName("drift_items") val driftItems: List<String> = emptyList(),
)
