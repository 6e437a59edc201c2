/*
 * Defines one serializable record that pairs recognized text with optional analysis of it, such as
 * a code solution, complexity figures, hints, edge cases and alternatives.
 */
package com.bravitro.order66k.api.models

import kotlinx.serialization.Serializable

/**
 * When decoding, only ocrText is required; every other property falls back to null or an empty
 * list when absent from the input.
 */
@Serializable
data class TaskItem(
    val ocrText: String,
    val description: String? = null,
    val codeLanguage: String? = null,
    val codeSolution: String? = null,
    val timeComplexity: String? = null,
    val spaceComplexity: String? = null,
    val complexityExplanation: String? = null,
    val isOptimal: Boolean? = null,
    val edgeCases: List<String> = emptyList(),
    val hints: List<String> = emptyList(),
    val alternatives: List<String> = emptyList(),
    val prioritizedHints: List<PrioritizedItem> = emptyList(),
    val prioritizedEdgeCases: List<PrioritizedItem> = emptyList(),
    val alternativeApproaches: List<AlternativeApproach> = emptyList(),
    val metadata: TaskMetadata? = null
)
