package com.bravitro.engine.api.git

import kotlinx.serialization.Serializable

/**
 * One directory in the repository tree, with its file count and the
 * number of files per extension.
 */
@Serializable
data class DirectoryEntry(
    val path: String,
    val fileCount: Int,
    val extensionCounts: Map<String, Int> = emptyMap(),  // extension → count
)
