/*
 * Serializable message role and text; absent JSON keys decode as empty strings.
 */
package com.bravitro.order66k.api.ai.models

import kotlinx.serialization.Serializable

@Serializable
data class OpenAINonStreamingMessage(
    val role: String = "",
    val content: String = ""
) {
    companion object
}
