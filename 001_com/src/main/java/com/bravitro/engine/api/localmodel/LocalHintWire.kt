package com.bravitro.engine.api.localmodel

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** The as-sent wire shape; every key is nullable. */
@Serializable
internal data class LocalHintWire(
    val outcome: String? = null,
    val effort: String? = null,
    val missing: List<String>? = null,
    @SerialName("elapsed_ms") val elapsedMs: Double? = null,
)
