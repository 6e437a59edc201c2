/*
 * Serializable response whose only field is a path string.
 */
package com.bravitro.engine.api.mirror

import kotlinx.serialization.Serializable

@Serializable
data class MirrorReceiptDownloadResponse(
    val path: String,
)
