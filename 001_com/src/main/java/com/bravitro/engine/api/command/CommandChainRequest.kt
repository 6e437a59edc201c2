package com.bravitro.engine.api.command

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Request body carrying a chain of commands, an optional session id and
 * whether the chain stops on a suspending command.
 */
@Serializable
data class CommandChainRequest(
    val commands: List<String>? = null,
    @SerialName("session_id") val sessionId: String? = null,
    @SerialName("stop_on_suspend") val stopOnSuspend: Boolean? = null,
)
