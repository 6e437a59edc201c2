package com.bravitro.engine.api.sse

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

// Data of a session start: the new session_id and the working directory
// it is bound to.
@Serializable
data class SessionStartEvent(
  @SerialName("session_id") val sessionId: String,
  @SerialName("working_directory") val workingDirectory: String,
)
