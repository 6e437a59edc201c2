/*
 * Serializable overview pairing result and material lists with availability flags; omitted fields
 * decode as empty lists, results available and materials unavailable.
 */
package com.bravitro.engine.api.plan

import kotlinx.serialization.Serializable

@Serializable
data class ProjectOverviewResponse(
    public val results: List<ProjectResultMetadata> = emptyList(),
    public val resultsAvailable: Boolean = true,
    public val materials: List<ProjectMaterialMetadata> = emptyList(),
    public val materialsAvailable: Boolean = false,
) {
    public companion object
}
