package com.bravitro.engine.client.nav

import kotlinx.serialization.Serializable

/**
 * Navigation target for the preview of a single file, identified by its [path]
 * and shown under its [name].
 */
@Serializable
data class FilePreviewPanel(val path: String, val name: String)
