/*
 * Serializable command reply; every field has a default, so a reply with any subset of keys
 * decodes.
 */
package com.bravitro.engine.api.common

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The key forward_as_prompt maps to forwardAsPrompt, which is false when the key is absent.
 */
@Serializable
data class CommandResponse(
    val command: String? = null,
    val args: String? = null,
    val status: String? = null,
    val response: String? = null,
    @SerialName("forward_as_prompt")
    val forwardAsPrompt: Boolean = false,
)
