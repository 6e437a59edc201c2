package com.bravitro.engine.api.memory

import kotlinx.serialization.Serializable

/**
 * Wire shape of a memory list: `{ "memories": [...], "full": true|false }`.
 *
 * A missing `memories` decodes to an empty list; a missing `full` decodes to `false`.
 */
@Serializable
data class MemoryListResponse(
    val memories: List<UserMemoryDto> = emptyList(),
    val full: Boolean = false,
) {
    /**
     * Empty companion gives extensions a MemoryListResponse.Companion receiver, alongside the
     * generated serializer().
     */
    companion object
}
