/*
 * Decides, one picked file at a time, whether its bytes join an attachment selection under a size
 * band. Each selectFile call checks the type, then the declared size, then a capped read, then the
 * final byte count. Only a success adds to the running total that later calls measure against.
 * Every failure returns an empty PendingFile tagged with a SkipReason, and logSkippedSummary
 * reports how many were counted.
 */
package com.bravitro.engine.client.screens

import com.bravitro.engine.api.workspace.FileLimitBand
import com.bravitro.engine.api.workspace.WorkspaceFiles

import io.github.vinceglb.filekit.PlatformFile
import io.github.vinceglb.filekit.size

/**
 * Gates each picked file against the injected [FileLimitBand]: a file is sized before its
 * bytes are read, and is either attached in full or rejected with a [SkipReason].
 */
internal class AttachmentSelector(private val limits: FileLimitBand, private val photos: Boolean) {
    /** Bytes accepted so far in this selection. */
    private var bytesTaken = 0L
    /**
     * Counts every rejection made by rejectFile and is read only by logSkippedSummary.
     */
    private var skippedCount = 0

    private companion object {
        /** Chunk size used when reading a file. */
        const val CHUNK_BYTES = 256L * 1024

        /** Whether [name] has a photo extension, HEIC and HEIF included. */
        fun isSupportedPhoto(name: String): Boolean {
            val ext = WorkspaceFiles.extensionOf(name)
            return ext in WorkspaceFiles.photoExtensions() || ext == "heic" || ext == "heif"
        }
    }

    /**
     * Budget left in the session band; for example, sessionBytes of 20 MB with 15 MB taken leaves
     * 5 MB.
     */
    private fun remainingBytes() = limits.sessionBytes - bytesTaken

    suspend fun selectFile(file: PlatformFile, name: String): PendingFile {
        // A photo pick skips the general file-type check.
        val photoRoute = photos || isSupportedPhoto(name)
        if (!photoRoute && !WorkspaceFiles.isSupported(name)) return rejectFile(name, SkipReason.UNSUPPORTED)
        // A size that cannot be read becomes -1, which passes every check below and leaves the
        // capped read to enforce the limits.
        val declaredSize = runCatching { file.size() }.getOrDefault(-1L)
        // A photo pick is sized against the whole session budget; a file pick against the per-file ceiling and what is left.
        if (photoRoute) {
            if (declaredSize > limits.sessionBytes) return rejectFile(name, SkipReason.OVER_BUDGET)
        } else {
            if (declaredSize > limits.perFileBytes) return rejectFile(name, SkipReason.TOO_LARGE)
            // Example: with perFileBytes at 10 MB and 5 MB remaining, a 7 MB file passes the
            // per-file check but is rejected here as OVER_BUDGET.
            if (declaredSize > remainingBytes())
                return rejectFile(name, SkipReason.OVER_BUDGET)
        }

        // The read is capped the same way; a null result means the file exceeded the cap.
        val cap =
            if (photoRoute) limits.sessionBytes
            else minOf(limits.perFileBytes, remainingBytes())
        // The reason mirrors the cap. With 5 MB left, the cap is 5 MB rather than perFileBytes, so
        // an overflowing read is OVER_BUDGET. With at least the per-file ceiling left, it is
        // TOO_LARGE.
        val bytes =
            readBytes(file, limit = cap)
                ?: return rejectFile(
                    name,
                    if (!photoRoute && cap == limits.perFileBytes) SkipReason.TOO_LARGE
                    else SkipReason.OVER_BUDGET,
                )
        // Photos are re-encoded before the final size check.
        val taken = if (!photoRoute) PendingFile(name, bytes) else AttachPickers.reencode(PendingFile(name, bytes))
        // Photos meet the per-file ceiling and the remaining budget only here, because the earlier
        // checks measured them against the whole session band.
        return when {
            taken.bytes.size > limits.perFileBytes -> rejectFile(name, SkipReason.TOO_LARGE)
            taken.bytes.size > remainingBytes() -> rejectFile(name, SkipReason.OVER_BUDGET)
            else -> {
                // Only accepted files grow the total, so rejected picks never consume budget for
                // later calls.
                bytesTaken += taken.bytes.size
                taken
            }
        }
    }

    /** Logs a summary line on `[ATTACH]` when any entry was rejected. */
    fun logSkippedSummary() {
        if (skippedCount > 0)
            AttachPickers.logger.w {
                "[ATTACH] degraded: $skippedCount entr(y/ies) left out before reading, " +
                    "$bytesTaken B taken within the ${limits.name} band"
            }
    }

    /** Counts and logs a rejected entry, returning it as an empty [PendingFile] carrying the reason. */
    private fun rejectFile(name: String, reason: SkipReason): PendingFile {
        skippedCount++
        AttachPickers.logger.w { "[ATTACH] $reason: $name (band ${limits.name}, ${remainingBytes()} B left of the selection)" }
        // Callers must check the reason, because a rejection is still a PendingFile with the
        // original name.
        return PendingFile(name, ByteArray(0), reason)
    }

    private suspend fun readBytes(file: PlatformFile, limit: Long) =
        readByteRange(file, limit, CHUNK_BYTES)
}
