/*
 * Serializable reply to a command, with all four fields required since none has a default.
 */
package com.bravitro.engine.api.command

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class CommandForwardPromptResponse(
    val command: String,
    val status: String,
    val response: String,
    @SerialName("forward_as_prompt")
    val forwardAsPrompt: Boolean,
)
