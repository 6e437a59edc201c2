/*
 * Holds one task's OCR text together with optional solution details, hints, edge cases and
 * alternative approaches, in a form kotlinx.serialization can encode and decode.
 */
package com.bravitro.order66k.api.models

import kotlinx.serialization.Serializable

/**
 * Only ocrText is required when decoding; any other field that is missing takes its default, so
 * nullable fields become null and lists become empty.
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
    val metadata: TaskMetadata? = null,
    val problem: ProblemView? = null
)
