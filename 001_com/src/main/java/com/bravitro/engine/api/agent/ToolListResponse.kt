/*
 * Serializable response holding a list of ToolDto; a missing tools field decodes as empty.
 */
package com.bravitro.engine.api.agent

import kotlinx.serialization.Serializable

@Serializable
data class ToolListResponse(
    val tools: List<ToolDto> = emptyList(),
)
