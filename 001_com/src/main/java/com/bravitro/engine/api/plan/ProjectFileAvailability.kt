/*
 * Serializable three-state file availability, encoded by constant name because no SerialName
 * overrides appear.
 */
package com.bravitro.engine.api.plan

import kotlinx.serialization.Serializable

@Serializable
enum class ProjectFileAvailability {
    AVAILABLE,
    UNKNOWN,
    UNAVAILABLE,
}
