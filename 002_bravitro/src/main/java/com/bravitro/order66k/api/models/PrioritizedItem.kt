/*
 * Serializable text with a priority, defaulting to ItemPriority.DEFAULT when absent.
 */
package com.bravitro.order66k.api.models

import kotlinx.serialization.Serializable

@Serializable
data class PrioritizedItem(
    val text: String,
    val priority: ItemPriority = ItemPriority.DEFAULT
)
