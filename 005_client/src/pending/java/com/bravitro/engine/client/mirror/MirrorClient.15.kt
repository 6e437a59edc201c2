package com.bravitro.engine.client.mirror

import co.touchlab.kermit.Logger
import com.bravitro.engine.client.storage.ProjectFolderBinding
import com.bravitro.engine.client.strings.StringResolver
import com.bravitro.engine.client.strings.UiText
import kotlin.coroutines.coroutineContext
import kotlin.math.min
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.withContext

class MirrorClient(
    private val storage: ProjectFolderBinding,
    private val workspaceId: String,
    private val messages: StringResolver,
    private val logger: Logger,
) {
    companion object {
        // Size of one uploaded chunk.
        const val CHUNK_BYTES: Long = 8L * 1024 * 1024
    }

    private class MirrorStateException(message: String) : IllegalStateException(message)

    // Carries which conflict a failed chunk upload ran into.
    private class MirrorMismatchException(
        message: String,
        val offsetMismatch: Boolean = false,
        val hashMismatch: Boolean = false,
    ) : IllegalStateException(message)

    // Uploads one project file in chunks, hashing it as it is sent, reports progress and
    // returns how the upload ended.
    private suspend fun uploadFile(
        name: String,
        mirrorKey: String,
        source: ProjectFileStore,
        path: String,
        size: Long,
        quiet: Boolean,
        checksum: String,
        progress: suspend (Long, Long) -> Unit,
    ): PushOutcome {
        val remoteState = source.readSummary(path)
            ?: throw IllegalStateException(messages.resolve(UiText.MIRROR_FILE_DISAPPEARED, path))
        // The file no longer has the size it was listed with.
        if (remoteState.sizeBytes != size) return PushOutcome.PushChanged

        val hasher = Sha256Hasher()
        // Once the digest is started it is finished on every way out; finished is set just
        // before the final digest is taken, so the finally does not take it a second time.
        var finished = false
        try {
            var offset = 0L
            while (offset < size) {
                // Stop here if the push was cancelled.
                coroutineContext.ensureActive()
                // The last chunk is clipped to the file size: a 20 MiB file is sent as 8, 8 and 4
                // MiB.
                val end = min(offset + CHUNK_BYTES, size)
                // The length fits in Int because a chunk never exceeds CHUNK_BYTES.
                val chunk = source.readChunk(path, offset, (end - offset).toInt())
                    ?: throw IllegalStateException(messages.resolve(UiText.MIRROR_FILE_DISAPPEARED, path))
                // Check that the folder binding still holds before going on.
                storage.verifyBinding(workspaceId, mirrorKey)
                // A short read means the file shrank mid-upload, so the push stops as changed
                // instead of sending a partial chunk.
                if (chunk.size.toLong() != end - offset) return PushOutcome.PushChanged
                // Hash the chunk; the same bytes are uploaded next.
                withContext(Dispatchers.Default) { hasher.update(chunk) }
                try {
                    uploadWithRetry(name, path, chunk, offset, size, quiet, remoteState.sha256, checksum)
                } catch (e: MirrorMismatchException) {
                    // An offset conflict is passed back with its exception so the caller can
                    // decide how to resume; a hash conflict counts as a changed file, and any
                    // other failure propagates.
                    if (e.offsetMismatch) return PushOutcome.PushOffsetLost(e)
                    if (!e.hashMismatch) throw e
                    return PushOutcome.PushChanged
                }
                offset = end
                progress(offset, size)
            }
            finished = true
            val hash = hasher.hexDigest()
            if (hash == remoteState.sha256) return PushOutcome.PushSent(hash)
            // In quiet mode a digest mismatch is reported as changed without a warning.
            if (quiet) return PushOutcome.PushChanged
            // The file changed during the upload: warn and keep what was sent.
            logger.w {
                "upload: $path changed while it was being sent; the server holds the bytes " +
                    "sent, which the next sync replaces"
            }
            return PushOutcome.PushSent(hash)
        } finally {
            // The digest is still taken on early returns and exceptions so the hasher is always
            // finished once, whichever way the upload ends.
            if (!finished) hasher.hexDigest()
        }
    }

}
