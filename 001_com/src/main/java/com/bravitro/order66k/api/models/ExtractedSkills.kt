/*
 * Groups extracted skills into five category lists that default to empty when a field is absent.
 */
package com.bravitro.order66k.api.models

import kotlinx.serialization.Serializable

@Serializable
data class ExtractedSkills(
    val programmingLanguages: List<ExtractedSkill> = emptyList(),
    val frameworks: List<ExtractedSkill> = emptyList(),
    val databases: List<ExtractedSkill> = emptyList(),
    val tools: List<ExtractedSkill> = emptyList(),
    val cloud: List<ExtractedSkill> = emptyList()
) {
    /**
     * Rebuilt on each read in category order, with duplicates kept; because it has no backing
     * field, it is not serialized.
     */
    val allSkills: List<ExtractedSkill>
        get() = programmingLanguages + frameworks + databases + tools + cloud
}
