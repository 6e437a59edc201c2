package com.bravitro.engine.client.voice

/** An attachment (raw bytes + filename + content type). */
public class Attachment(
    val bytes: ByteArray,
    val fileName: String,
    val contentType: String,
)
