/*
 * Serializable payload whose only field is an Int named deleted.
 */
package com.bravitro.engine.api.memory

import kotlinx.serialization.Serializable

@Serializable
public data class MemoryDeleteResponse(
    val deleted: Int,
)
