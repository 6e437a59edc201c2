package com.bravitro.engine.client.platform

/**
 * Document as plain text and HTML, plus a file name.
 */
data class DocumentShareContent(
    /** Plain-text body. */
    val plainText: String,
    /** HTML body. */
    val html: String,
    /** Suggested file name. */
    val fileName: String,
)
