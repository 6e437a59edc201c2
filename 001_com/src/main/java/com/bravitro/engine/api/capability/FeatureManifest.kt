package com.bravitro.engine.api.capability

import kotlinx.serialization.Serializable

/**
 * Per-flavor bundle of capability declarations + feature flags.
 *
 * - [commands] — commands this flavor enables.
 * - [skills] — skills this flavor enables.
 * - [agents] — agents this flavor enables.
 * - [workflows] — workflows this flavor enables.
 * - [screens] — screens this flavor renders.
 * - [providerTier] — AI provider tier hint.
 * - [featureFlags] — free-form flags keyed by name.
 */
@Serializable
data class FeatureManifest(
    val flavorId: String,
    val commands: List<CapabilitySpec.CommandSpec> = emptyList(),
    val skills: List<CapabilitySpec.SkillSpec> = emptyList(),
    val agents: List<CapabilitySpec.AgentSpec> = emptyList(),
    val workflows: List<CapabilitySpec.WorkflowSpec> = emptyList(),
    val screens: List<CapabilitySpec.ScreenSpec> = emptyList(),
    val providerTier: CapabilitySpec.ProviderTierHint? = null,
    val featureFlags: Map<String, Boolean> = emptyMap(),
)
