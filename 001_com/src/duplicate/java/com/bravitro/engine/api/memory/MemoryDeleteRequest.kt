/*
 * Serializable request that names one memory to delete by id.
 */
package com.bravitro.engine.api.memory

import kotlinx.serialization.Serializable

@Serializable
data class MemoryDeleteRequest(val id: String)
