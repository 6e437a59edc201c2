package com.bravitro.engine.client.screens

/** What is known about a file's upload. */
sealed interface UploadStatus {
    /**
     * Unknown means no status has been determined yet.
     */
    data object Unknown : UploadStatus
    data object Uploaded : UploadStatus
    data object NotUploaded : UploadStatus
    data object CloudOnly : UploadStatus
    /** The upload was refused, with the given reason. */
    data class Refused(val reason: String) : UploadStatus
}
