package com.bravitro.engine.client.screens

/**
 * A folder's saved audio: its [paths] index, the matching [bytes],
 * and whether the collection was [pulled].
 */
class FolderSnapshot(
    val folder: String,
    val paths: Map<String, String>,
    val bytes: List<ByteArray>,
    val pulled: Boolean,
)
