/*
 * Serializable progress snapshot of a command chain: completed, current and pending entries,
 * optional error.
 */
package com.bravitro.engine.api.command

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only isComplete is renamed in JSON, to is_complete.
 */
@Serializable
data class CommandChainResponse(
    val completed: List<String>,
    val current: String?,
    val pending: List<String>,
    val error: String?,
    @SerialName("is_complete") val isComplete: Boolean
)
