package com.bravitro.engine.api.workspace

import kotlinx.serialization.Serializable

/**
 * One entry in a mirror-sync manifest = one workspace file.
 *
 * @property path Path of the file.
 * @property sha256 SHA-256 of the file.
 */
@Serializable
data class MirrorManifestEntry(
    val path: String,
    val sha256: String,
)
