package com.bravitro.engine.client.screens

import androidx.compose.runtime.Immutable
import com.bravitro.engine.api.plan.ProjectResultMetadata

/** One project file entry plus any plan result metadata associated with it. */
@Immutable
data class ProjectFileItem(
    val key: String,
    val name: String,
    val path: String,
    val sessionId: String?,
    val chatTitle: String?,
    val usedAtMs: Long?,
    val sizeBytes: Long?,
    val onDevice: Boolean,
    val result: ProjectResultMetadata?,
)
