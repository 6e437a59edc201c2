package com.bravitro.engine.api.ci

import kotlinx.serialization.Serializable

/**
 * CI status response for a branch that has no runs.
 */
@Serializable
data class CiStatusNoRunsResponse(
    val branch: String,
    val status: String,
    val message: String,
) {
    /**
     * An empty companion lets extension functions be declared on this type itself.
     */
    companion object
}
