/*
 * Serializable payload carrying a policy's name and its enabled flag.
 */
package com.bravitro.engine.api.policy

import kotlinx.serialization.Serializable

@Serializable
data class PolicyEnableResponse(
    val enabled: Boolean,
    val name: String,
)
