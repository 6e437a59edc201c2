/*
 * Pairs a SHA-256 string with a modification time in epoch milliseconds.
 */
package com.bravitro.engine.api.session

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class ArtifactVersionDto(
    val sha256: String,
    @SerialName("modified_at_epoch_ms")
    val modifiedAtEpochMs: Long,
)
