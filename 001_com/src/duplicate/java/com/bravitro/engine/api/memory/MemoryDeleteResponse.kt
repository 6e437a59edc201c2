/*
 * Serializable reply carrying how many memories were deleted.
 */
package com.bravitro.engine.api.memory

import kotlinx.serialization.Serializable

@Serializable
data class MemoryDeleteResponse(val deleted: Int)
