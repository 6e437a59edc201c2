package com.bravitro.engine.client.mirror

import co.touchlab.kermit.Logger
import com.bravitro.engine.client.storage.ProjectFolderBinding
import com.bravitro.engine.client.strings.StringResolver
import com.bravitro.engine.client.strings.UiText

class MirrorClient(
    private val storage: ProjectFolderBinding,
    private val workspaceId: String,
    private val messages: StringResolver,
    private val logger: Logger
) {
    private companion object {
        // Files up to this size are sent in a single request; larger ones go through the chunked upload.
        private const val SINGLE_UPLOAD_MAX_BYTES = 8_388_608L
    }

    // Raised when an upload no longer matches what the server expects; the flags tell an
    // offset mismatch apart from a hash mismatch.
    private class MirrorMismatchException(
        message: String,
        val offsetMismatch: Boolean = false,
        val hashMismatch: Boolean = false
    ) : IllegalStateException(message)

    private class MirrorStateException(
        message: String
    ) : IllegalStateException(message)

    private suspend fun uploadFile(
        sessionId: String,
        mirrorKey: String,
        path: String,
        quiet: Boolean = false,
        label: String,
        progress: (suspend (bytesTransferred: Long, bytesTotal: Long) -> Unit) = { _, _ -> }
    ): String {
        // Created once per call, so every retry pass reads through the same store for this mirror
        // key.
        val store = ProjectFileStore(mirrorKey)
        // A file that changed while it was being sent is read again once; if it changes again
        // it is refused.
        var rereadOnce = false
        // If the server loses its place, the upload restarts from the beginning once; a second
        // loss is rethrown.
        var resentOnce = false
        while (true) {
            // Checked at the top of every pass, so a retry after a reread or resend also confirms
            // the folder is still bound to this workspace.
            storage.verifyBinding(workspaceId, mirrorKey)
            val file = store.readMetadata(path)
                ?: error(messages.resolve(UiText.MIRROR_FILE_DISAPPEARED, path))
            if (file.sizeBytes <= SINGLE_UPLOAD_MAX_BYTES) {
                // One byte more than the recorded size is requested so a file that grew since its
                // metadata was read comes back longer than sizeBytes and is caught below; a file
                // that shrank comes back shorter.
                val bytes = store.readChunk(path, 0L, file.sizeBytes.toInt() + 1)
                    ?: error(messages.resolve(UiText.MIRROR_FILE_DISAPPEARED, path))
                // The binding is checked again after the read so bytes are never sent for a folder
                // that was unbound while reading.
                storage.verifyBinding(workspaceId, mirrorKey)
                if (bytes.size.toLong() != file.sizeBytes) {
                    if (rereadOnce) throw MirrorMismatchException(messages.resolve(UiText.MIRROR_FILE_CHANGED_DURING_SYNC, path))
                    logger.w { "upload: $path changed while it was being sent — reading it again" }
                    rereadOnce = true
                    continue
                }
                val sha256 = hashBytes(bytes)
                try {
                    uploadWithRetry(sessionId, path, bytes, offset = null, length = null, quiet, sha256, label)
                    return sha256
                } catch (mismatch: MirrorMismatchException) {
                    // Only a hash mismatch means the local file changed; any other mismatch is
                    // passed to the caller unchanged.
                    if (!mismatch.hashMismatch) throw mismatch
                    if (rereadOnce) throw MirrorMismatchException(messages.resolve(UiText.MIRROR_FILE_CHANGED_DURING_SYNC, path))
                    logger.w { "upload: $path changed while it was being sent — reading it again" }
                    rereadOnce = true
                    continue
                }
            }
            // Files over 8,388,608 bytes (8 MiB) reach this call; an offset loss retries the whole
            // chunked upload from the start, and a change re-reads metadata on the next pass.
            when (val outcome = uploadFile(sessionId, mirrorKey, store, path, file.sizeBytes, quiet, label, progress)) {
                is UploadOutcome.UploadSent -> return outcome.sha256
                is UploadOutcome.UploadOffsetLost -> {
                    // The second offset loss rethrows the server's own error rather than a new
                    // message.
                    if (resentOnce) throw outcome.cause
                    logger.w { "upload: server lost its place in $path — resending from the start" }
                    resentOnce = true
                }
                UploadOutcome.UploadChanged -> {
                    if (rereadOnce) throw MirrorMismatchException(messages.resolve(UiText.MIRROR_FILE_CHANGED_DURING_SYNC, path))
                    logger.w { "upload: $path changed while it was being sent — reading it again" }
                    rereadOnce = true
                }
            }
        }
    }
}
