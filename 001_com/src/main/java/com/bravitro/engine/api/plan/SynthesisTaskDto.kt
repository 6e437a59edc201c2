/*
 * Serializable task record: when kotlinx.serialization decodes input that omits a field with a
 * default, that field becomes "PENDING", an empty list, or null.
 */
package com.bravitro.engine.api.plan

import kotlinx.serialization.Serializable

@Serializable
data class SynthesisTaskDto(
    val id: String,
    val title: String,
    val description: String? = null,
    val status: String = "PENDING",
    val files: List<String> = emptyList(),
    val steps: List<String> = emptyList(),
    val type: String? = null,
)
