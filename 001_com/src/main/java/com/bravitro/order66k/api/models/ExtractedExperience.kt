/*
 * Serializable experience summary; defaults let decoding succeed when any field, positions
 * included, is missing.
 */
package com.bravitro.order66k.api.models

import kotlinx.serialization.Serializable

@Serializable
data class ExtractedExperience(
    val totalYears: Int = 0,
    val currentRole: String = "",
    val currentCompany: String = "",
    val positions: List<ExtractedPosition> = emptyList()
)
