package com.bravitro.order66k.api.models

import kotlinx.serialization.Serializable

/**
 * An item with a priority level.
 */
@Serializable
data class PrioritizedItem(
    val text: String,
    val priority: ItemPriority = ItemPriority.DEFAULT
)
