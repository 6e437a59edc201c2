package com.bravitro.engine.api.workspace

import kotlinx.serialization.Serializable

/**
 * Acknowledgement of the number of bytes received so far for [relPath].
 */
@Serializable
data class MirrorChunkAck(
    val relPath: String,
    val receivedBytes: Long,
)
