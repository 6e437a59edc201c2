/*
 * Serializable position that pairs a line number with a character offset on that line.
 */
package com.bravitro.engine.api.lsp

import kotlinx.serialization.Serializable

@Serializable
data class LspPositionDto(
    val line: Int,
    val character: Int,
)
