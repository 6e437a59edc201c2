package com.bravitro.engine.api.git

import kotlinx.serialization.Serializable

/**
 * A summarized view of part of a repository.
 *
 * @property root the repo-relative root of this view
 * @property fileCount the number of files in this view
 * @property depth the depth of this view
 * @property directories the directory entries of this view, empty by default
 */
@Serializable
public data class Subtree(
    val root: String,
    val fileCount: Int,
    val depth: Int,
    val directories: List<DirectoryEntry> = listOf(),
)
