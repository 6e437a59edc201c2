/*
 * Serializable record tying an ImportField to its value and current strings.
 */
package com.bravitro.engine.api.memory

import kotlinx.serialization.Serializable

@Serializable
data class ImportedField(
    val field: ImportField,
    val value: String,
    val current: String
)
