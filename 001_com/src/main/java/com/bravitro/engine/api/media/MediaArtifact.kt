/*
 * Serializable media file record; every field lacks a default, so each must be present when
 * decoding.
 */
package com.bravitro.engine.api.media

import kotlinx.serialization.Serializable

@Serializable
data class MediaArtifact(
    val path: String,
    val mimeType: String,
    val sizeBytes: Long,
    val sha256: String,
) {
    companion object
}
