package com.bravitro.engine.api.workflow

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** The chat a queued job waits behind, and whether that chat is waiting for the user's answers. */
@Serializable
data class QueuedBehindDto(
    @SerialName("session_id") val sessionId: String,
    @SerialName("awaiting_answers") val awaitingAnswers: Boolean = false,
)
