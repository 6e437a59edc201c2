/*
 * Describes a tool by its name and description, both required when decoding.
 */
package com.bravitro.engine.api.agent

import kotlinx.serialization.Serializable

@Serializable
data class ToolDto(
    val name: String,
    val description: String,
)
