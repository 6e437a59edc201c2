/*
 * Serializable grouping of conversation memory items under one subject; items default to empty and
 * current defaults to false.
 */
package com.bravitro.order66k.api.models

import kotlinx.serialization.Serializable

@Serializable
data class ConversationThreadSubject(
    val subject: String,
    val items: List<ConversationMemoryItem> = emptyList(),
    val current: Boolean = false
) {
    companion object {}
}
