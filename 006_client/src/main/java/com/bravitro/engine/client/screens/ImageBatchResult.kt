package com.bravitro.engine.client.screens

/**
 * Result of a batch image generation: the target [folder], a map of
 * [paths], the raw [bytes], and whether the files were [pulled].
 */
class ImageBatchResult(
    val folder: String,
    val paths: Map<String, String>,
    val bytes: List<ByteArray>,
    val pulled: Boolean,
)
