/*
 * Serializable data record holding one imported memory's kind, text, quote and seal.
 */
package com.bravitro.engine.api.memory

import kotlinx.serialization.Serializable

@Serializable
public data class ImportedMemory(
    val kind: UserMemoryKind,
    val text: String,
    val quote: String,
    val seal: String,
)
