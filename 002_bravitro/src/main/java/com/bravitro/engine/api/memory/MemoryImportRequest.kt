package com.bravitro.engine.api.memory

import kotlinx.serialization.Serializable

/**
 * Serializable request body carrying the [text] of one memory import part.
 */
@Serializable
data class MemoryImportRequest(val text: String) {
    /**
     * Companion constants are compile-time values and never part of the serialized body.
     */
    companion object {
        /** Character budget for a single import part. */
        const val PART_CHARS = 20_000
    }
}
