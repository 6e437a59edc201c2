/*
 * Holds a serializable coverage report with snake_case JSON keys for the catalog path and totals;
 * the covered, uncovered and orphaned lists default to empty when the input omits them.
 */
package com.bravitro.engine.api.skill

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** Coverage analysis — skill entries vs catalog libraries. */
@Serializable
data class SkillCoverageResponse(
    @SerialName("catalog_path")
    val catalogPath: String,
    @SerialName("total_libraries")
    val totalLibraries: Int,
    @SerialName("total_skills")
    val totalSkills: Int,
    val covered: List<CoveredLibraryDto> = emptyList(),
    val uncovered: List<UncoveredLibraryDto> = emptyList(),
    val orphaned: List<OrphanedSkillDto> = emptyList(),
) {
    /**
     * The named companion lets other code add extension functions that are called on the class
     * name itself.
     */
    public companion object SkillCoverageResponseCompanion
}
