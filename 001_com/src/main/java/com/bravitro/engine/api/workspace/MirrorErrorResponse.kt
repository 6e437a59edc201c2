package com.bravitro.engine.api.workspace

import kotlinx.serialization.Serializable

/**
 * Error envelope for mirror requests, with the affected relative path when there is one.
 */
@Serializable
data class MirrorErrorResponse(
    val error: String,
    val relPath: String? = null,
)
