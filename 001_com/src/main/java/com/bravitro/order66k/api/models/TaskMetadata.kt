/*
 * Serializable task details whose fields all have defaults, so JSON missing any key still decodes.
 */
package com.bravitro.order66k.api.models

import kotlinx.serialization.Serializable

@Serializable
data class TaskMetadata(
    val screenshotReadable: Boolean = true,
    val problemCategory: String? = null,
    val estimatedDifficulty: String? = null,
    val timeEstimate: String? = null
)
