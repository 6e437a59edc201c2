package com.bravitro.engine.api.lsp

import kotlinx.serialization.Serializable

/**
 * One parsed diagnostic. [severity] and [source] may be null.
 */
@Serializable
data class LspDiagnosticDto(
    val message: String,
    val severity: Int?,
    val source: String?,
    val range: LspRangeDto,
)
