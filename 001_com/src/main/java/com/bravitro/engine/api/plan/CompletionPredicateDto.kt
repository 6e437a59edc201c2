/*
 * Serializable completion predicate of a plan: only kind is required, and scopePaths and
 * expectedCount map to snake_case JSON keys.
 */
package com.bravitro.engine.api.plan

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** Completion predicate of a plan. */
@Serializable
data class CompletionPredicateDto(
    val kind: String,
    val pattern: String? = null,
    @SerialName("scope_paths") val scopePaths: List<String> = emptyList(),
    @SerialName("expected_count") val expectedCount: Int? = null,
) {
    companion object
}
