package com.bravitro.engine.api.command

import kotlinx.serialization.Serializable

// ─── List response ────────────────────────────────────────────────────────────

@Serializable
data class CommandsListResponse(
    val commands: List<CommandDto> = emptyList(),
    val count: Int = 0,
)
