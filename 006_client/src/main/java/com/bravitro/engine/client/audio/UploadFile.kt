package com.bravitro.engine.client.audio

/** Encoded audio with the file name and content type to upload it under. */
class UploadFile(
    val bytes: ByteArray,
    val fileName: String,
    val contentType: String,
)
