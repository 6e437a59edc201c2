package com.bravitro.engine.client.screens

/**
 * The bytes of a finished file together with its path and MIME type,
 * used when sharing or playing it.
 */
class ImageDeliverable(
    val data: ByteArray,
    val path: String,
    val mimeType: String,
)
