/*
 * Serializable span made of two positions that mark where it starts and where it ends.
 */
package com.bravitro.engine.api.lsp

import kotlinx.serialization.Serializable

@Serializable
data class LspRangeDto(
    val start: LspPositionDto,
    val end: LspPositionDto,
)
