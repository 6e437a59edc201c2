/*
 * Serializable reply to a reset call that holds only a single boolean ok flag.
 */
package com.bravitro.engine.api.lsp

import kotlinx.serialization.Serializable

@Serializable
data class LspResetRpcResponse(
    val ok: Boolean,
)
