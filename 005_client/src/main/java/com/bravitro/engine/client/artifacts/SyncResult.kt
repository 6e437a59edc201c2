package com.bravitro.engine.client.artifacts

/**
 * Result of an artifact sync.
 *
 * @property success True if the sync completed.
 * @property fileCount Number of files.
 * @property targetPath Where the files are, or null if not known.
 * @property errorMessage Error description on failure, null on success.
 * @property keptEdits Files that were kept rather than overwritten.
 */
data class SyncResult(
    val success: Boolean,
    val fileCount: Int,
    val targetPath: String?,
    val errorMessage: String?,
    val keptEdits: Int = 0
)
