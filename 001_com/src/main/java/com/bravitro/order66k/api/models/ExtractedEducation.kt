package com.bravitro.order66k.api.models

import kotlinx.serialization.Serializable

/**
 * Highest education read from a CV; every field has a default, so JSON lacking any key still decodes.
 */
@Serializable
data class ExtractedEducation(
    val degree: String = "",
    val field: String = "",
    val institution: String = "",
)
