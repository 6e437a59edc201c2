package com.bravitro.engine.api.memory

import kotlinx.serialization.Serializable

/**
 * Result of saving imported memories. [skipped] defaults to `0` if omitted.
 */
@Serializable
data class MemoryImportSaveResponse(
    val saved: Int,
    val skipped: Int = 0,
) {
    /**
     * The serialization plugin adds serializer() here; extensions can also attach here.
     */
    companion object
}
