/*
 * Serializable request that carries a transcript string and an optional language, which defaults
 * to null.
 */
package com.bravitro.order66k.api.models

import kotlinx.serialization.Serializable

@Serializable
data class ConversationOutlineRequest(
    val transcript: String,
    val language: String? = null
)
