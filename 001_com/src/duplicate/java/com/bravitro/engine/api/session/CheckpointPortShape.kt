/*
 * Serializable record of a phase, kind, character count and SHA-256 string.
 */
package com.bravitro.engine.api.session

import kotlinx.serialization.Serializable

@Serializable
data class CheckpointPortShape(
    val phase: String,
    val chars: Int,
    val sha256: String,
    val kind: String
)
