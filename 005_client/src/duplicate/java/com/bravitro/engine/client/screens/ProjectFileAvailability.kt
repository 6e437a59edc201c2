/*
 * Records whether a project file is present locally and in the cloud, with optional size.
 */
package com.bravitro.engine.client.screens

data class ProjectFileAvailability(
    val path: String,
    val local: Boolean,
    val cloud: Boolean?,
    /** null = unknown. */
    val sizeBytes: Long? = null,
    val status: FileOrigin = FileOrigin.Unknown,
) {
    /**
     * Returns the text after the last slash, or the whole path when it has none.
     */
    val fileName: String get() = path.substringAfterLast('/')
}
