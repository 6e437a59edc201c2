/*
 * Capabilities form a closed set of immutable data classes, and every field except the identifying
 * name, route or tier has a default, so sparse input still decodes.
 */
package com.bravitro.engine.api.capability

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Discriminated-union hint describing one capability. Each subtype is serialized under its
 * own serial name.
 */
sealed interface CapabilitySpec {
    /**
     * argumentHint is read from the snake_case key argument_hint; when keys are absent,
     * argumentHint stays null and streaming stays false.
     */
    @Serializable
    @SerialName("command")
    data class CommandSpec(
        val name: String,
        val description: String = "",
        @SerialName("argument_hint") val argumentHint: String? = null,
        val streaming: Boolean = false,
    ) : CapabilitySpec

    @Serializable
    @SerialName("skill")
    data class SkillSpec(
        val name: String,
        val description: String = "",
    ) : CapabilitySpec

    @Serializable
    @SerialName("agent")
    data class AgentSpec(
        val name: String,
        val role: String = "",
    ) : CapabilitySpec

    /**
     * Phases keep their list order, and a missing key yields an empty list.
     */
    @Serializable
    @SerialName("workflow")
    data class WorkflowSpec(
        val name: String,
        val phases: List<String> = emptyList(),
    ) : CapabilitySpec

    @Serializable
    @SerialName("screen")
    data class ScreenSpec(
        val route: String,
        val title: String = "",
    ) : CapabilitySpec

    /**
     * When omitted, detail stays null rather than taking the empty-string default used by the
     * other specs' text fields.
     */
    @Serializable
    @SerialName("provider_tier_hint")
    data class ProviderTierHint(
        val tier: String,
        val detail: String? = null,
    ) : CapabilitySpec
}
