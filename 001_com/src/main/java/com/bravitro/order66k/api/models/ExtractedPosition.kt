/*
 * Serializable record of one position; duration and description may be omitted when decoding.
 */
package com.bravitro.order66k.api.models

import kotlinx.serialization.Serializable

@Serializable
data class ExtractedPosition(
    val title: String,
    val company: String,
    val duration: String = "",
    val description: String = ""
)
