package com.bravitro.engine.api.memory

import kotlinx.serialization.Serializable

/**
 * Request body for saving imported memories.
 */
@Serializable
data class MemoryImportSaveRequest(
    val memories: List<ImportedMemory>,
) {
    /**
     * Empty companion so extension functions can be called on the type itself.
     */
    companion object
}
