/*
 * Serializable list of user memories plus a full flag.
 */
package com.bravitro.engine.api.memory

import kotlinx.serialization.Serializable

/**
 * Absent fields decode to an empty list and false.
 */
@Serializable
data class MemoryListResponse(
    val memories: List<UserMemoryDto> = emptyList(),
    val full: Boolean = false,
)
