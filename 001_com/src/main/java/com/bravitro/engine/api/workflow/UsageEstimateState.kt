/*
 * Serializable enum with three constants, each encoded by its own name because none carries a
 * @SerialName.
 */
package com.bravitro.engine.api.workflow

import kotlinx.serialization.Serializable

@Serializable
enum class UsageEstimateState {
    AVAILABLE,
    UNCERTAIN,
    UNAVAILABLE,
}
