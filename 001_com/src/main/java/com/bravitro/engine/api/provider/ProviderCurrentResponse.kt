/*
 * A serializable response that reports the provider setup: a configured flag, default and research
 * values, and string overrides.
 */
package com.bravitro.engine.api.provider

import kotlinx.serialization.Serializable

/**
 * The active profile name and source are null unless given.
 */
@Serializable
data class ProviderCurrentResponse(
    val configured: Boolean,
    val default: String,
    val research: String,
    val overrides: Map<String, String>,
    val activeProfileName: String? = null,
    val activeProfileSource: ActiveProfileSource? = null,
)
