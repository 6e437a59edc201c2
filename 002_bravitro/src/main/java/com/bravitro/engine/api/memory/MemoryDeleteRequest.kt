/*
 * Serializable message whose only field is the string id to delete.
 */
package com.bravitro.engine.api.memory

import kotlinx.serialization.Serializable

@Serializable
public data class MemoryDeleteRequest(
    val id: String,
)
