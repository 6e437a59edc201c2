package com.bravitro.order66k.api.models

import kotlinx.serialization.Serializable

/**
 * Contact details read from a CV; every field has a default, so JSON lacking any key still decodes.
 */
@Serializable
data class ExtractedContact(
    val name: String = "",
    val email: String = "",
    val phone: String = "",
    val location: String = "",
)
