package com.bravitro.engine.api.client

import kotlinx.serialization.Serializable

/**
 * Key of a data-layer feature flag.
 */
@Serializable
data class FeatureFlagKey(val value: String)
