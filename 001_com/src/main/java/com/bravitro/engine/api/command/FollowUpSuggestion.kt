/*
 * Serializable suggestion that pairs text with a command.
 */
package com.bravitro.engine.api.command

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * unanswered_ask decodes as false when it is absent.
 */
@Serializable
data class FollowUpSuggestion(
    val text: String,
    val command: String,
    @SerialName("unanswered_ask") val unansweredAsk: Boolean = false,
)
