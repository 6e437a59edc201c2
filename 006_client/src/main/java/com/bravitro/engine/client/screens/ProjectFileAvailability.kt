/*
 * Records one project file's presence on this device and in the cloud, with optional size and
 * upload status.
 */
package com.bravitro.engine.client.screens

/** A project file with where it is available: [local] on this device, [cloud] in the cloud. */
data class ProjectFileAvailability(
    val path: String,
    val local: Boolean,
    val cloud: Boolean?,
    /** Size in bytes, or null when not known. */
    val sizeBytes: Long? = null,
    val status: UploadStatus = UploadStatus.Unknown,
    /** Whether a delete also removes the server copy unless the user says otherwise; null when the file states no preference. */
    val alsoServerDefault: Boolean? = null,
    /** The delete dialog's choice: also delete the server copy. */
    val alsoServer: Boolean? = null,
) {
    /**
     * Text after the last slash, so "docs/a.txt" gives "a.txt"; a path without a slash is returned
     * whole.
     */
    val fileName: String get() = path.substringAfterLast('/')

    /** The file's upload status ([status]), as the files drawer reads it. */
    val uploadStatus: UploadStatus get() = status

    val size: Long? get() = sizeBytes
    val isLocal: Boolean get() = local
    /** Whether the server holds a copy ([cloud]); null when that could not be checked. */
    val cloudAvailable: Boolean? get() = cloud
}

/** A row of the chat's files drawer: the chat's file and where it stands. */
typealias FileEntry = ProjectFileAvailability
