package com.bravitro.engine.client.screens

/** Upload status of a file. */
sealed interface UploadStatus {
    /**
     * The interface is sealed, so a `when` covering every case needs no else branch.
     */
    data object Uploaded : UploadStatus

    data object NotUploaded : UploadStatus

    data object CloudOnly : UploadStatus

    /** Upload refused, with the [reason] to surface. */
    data class Refused(val reason: String) : UploadStatus

    data object Unknown : UploadStatus

    /** The upload was tried and failed; it can be tried again. */
    data object Failed : UploadStatus

    companion object {
        /** On this device and waiting to be uploaded: [NotUploaded]. */
        val Pending: UploadStatus get() = NotUploaded
    }
}
