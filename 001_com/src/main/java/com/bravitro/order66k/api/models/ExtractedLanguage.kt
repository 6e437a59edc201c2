/*
 * Serializable language entry; language is required, while a missing proficiency decodes as
 * "basic".
 */
package com.bravitro.order66k.api.models

import kotlinx.serialization.Serializable

@Serializable
data class ExtractedLanguage(
    val language: String,
    val proficiency: String = "basic"
)
