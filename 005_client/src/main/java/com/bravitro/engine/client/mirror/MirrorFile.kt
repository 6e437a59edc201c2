package com.bravitro.engine.client.mirror

/** One file of a full tree sent to the mirror by [MirrorClient.fillWorkspace]. */
class MirrorFile(
    /** Path relative to the project folder, with `/` separators. */
    val relPath: String,
    val content: ByteArray,
)
