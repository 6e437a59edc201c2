/*
 * Serializable record of one remembered chat item, stored in ConversationMemory's items list.
 */
package com.bravitro.order66k.api.models

import kotlinx.serialization.Serializable

/**
 * Because lines has a default, input that omits it decodes to an empty list.
 */
@Serializable
public data class ConversationMemoryItem(
    val kind: ConversationMemoryKind,
    val quote: String,
    val gist: String,
    val lines: List<Int> = emptyList(),
)
