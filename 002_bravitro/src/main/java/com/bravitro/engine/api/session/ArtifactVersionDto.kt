/*
 * Serializable version record pairing a sha256 string with a Long timestamp, keyed
 * modified_at_epoch_ms when serialized.
 */
package com.bravitro.engine.api.session

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class ArtifactVersionDto(
    val sha256: String,
    @SerialName("modified_at_epoch_ms") val modifiedAtEpochMs: Long,
)
