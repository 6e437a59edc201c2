package com.bravitro.engine.client.mirror

import kotlinx.serialization.Serializable

/**
 * Per-file hash metadata.
 *
 * `sizeBytes` and `mtimeSeconds` describe the file; `sha256` is the
 * hex digest of the file contents.
 */
@Serializable
data class CachedHash(
    val sizeBytes: Long,
    val mtimeSeconds: Long,
    val sha256: String,
)
