package com.bravitro.engine.api.client

import kotlinx.serialization.Serializable

/** Feature-flag key. */
@Serializable
data class FeatureFlagKey(val value: String)
