/*
 * Serializable payload pairing a status string with a list of blocker strings.
 */
package com.bravitro.engine.api.workflow

import kotlinx.serialization.Serializable

@Serializable
data class SpecFinishBlockedResponse(
    val status: String,
    val blockers: List<String>,
)
