package com.bravitro.engine.api.lsp

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Wrapped diagnostics response. [asOfMs] is serialized as `as_of_ms`.
 */
@Serializable
data class LspDiagnosticsRpcResponse(
    val diagnostics: List<LspDiagnosticDto>,
    val count: Int,
    val stale: Boolean,
    @SerialName("as_of_ms") val asOfMs: Long?,
)
