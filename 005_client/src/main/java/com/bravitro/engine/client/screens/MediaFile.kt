package com.bravitro.engine.client.screens

/** A media item: raw [bytes] plus its file [path] and [mimeType]. */
class MediaFile(
    val bytes: ByteArray,
    val path: String,
    val mimeType: String,
)
