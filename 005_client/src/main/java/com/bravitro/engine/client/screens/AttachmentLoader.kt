package com.bravitro.engine.client.screens

import com.bravitro.engine.api.workspace.FileLimitBand
import com.bravitro.engine.api.workspace.FileTypes
import io.github.vinceglb.filekit.PlatformFile
import io.github.vinceglb.filekit.size
import io.github.vinceglb.filekit.source
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.withContext
import kotlinx.io.Buffer
import kotlinx.io.buffered
import kotlinx.io.readByteArray

/**
 * Reads picked files within the limits of a [FileLimitBand]. Documents are checked against the
 * per-file cap and the bytes left for the selection, both before reading (by declared size) and
 * after. Images (every file when photos are included) only need to fit the session cap before
 * reading and may be re-encoded; the result is then checked like a document.
 *
 * Rejections are logged with the file name and reason, never with the file contents.
 */
class AttachmentLoader(private val band: FileLimitBand, private val includePhotos: Boolean) {
    private var sessionBytesUsed = 0L
    private var skippedCount = 0
    private val remainingBytes get() = band.sessionBytes - sessionBytesUsed

    /**
     * Returns the picked file, or one with empty bytes and a [PickFailure] explaining the rejection.
     * A successful pick is charged to the selection's byte budget.
     */
    suspend fun loadAttachment(file: PlatformFile, name: String): PickedFile {
        val isImage = includePhotos || isSupportedImage(name)
        if (!isImage && !FileTypes.isSupportedDocument(name)) return reject(name, PickFailure.UNSUPPORTED)
        // An unknown size becomes -1, which passes every pre-read check; the streaming limit in
        // readBytes still applies.
        val declaredSize = runCatching { file.size() }.getOrDefault(-1L)
        if (isImage) {
            // Images may shrink when re-encoded, so only the whole session cap is checked before
            // reading.
            if (declaredSize > band.sessionBytes) return reject(name, PickFailure.OVER_BUDGET)
        } else {
            if (declaredSize > band.perFileBytes) return reject(name, PickFailure.TOO_LARGE)
            if (declaredSize > remainingBytes) return reject(name, PickFailure.OVER_BUDGET)
        }
        // Documents stop reading at whichever is smaller: the per-file cap or the budget left,
        // e.g. 5 MB cap with 2 MB left stops past 2 MB.
        val limit = if (isImage) band.sessionBytes else minOf(band.perFileBytes, remainingBytes)
        val bytes = readBytes(file, limit)
            ?: return reject(name, if (isImage || limit != band.perFileBytes) PickFailure.OVER_BUDGET else PickFailure.TOO_LARGE)
        val result = if (isImage) AttachmentLimiter.reencodeIfNeeded(PickedFile(name, bytes)) else PickedFile(name, bytes)
        // Checked after re-encoding because the stored result, not the original, is what gets
        // charged.
        if (result.bytes.size > band.perFileBytes) return reject(name, PickFailure.TOO_LARGE)
        if (result.bytes.size > remainingBytes) return reject(name, PickFailure.OVER_BUDGET)
        // Only accepted files are charged, so rejections never consume budget.
        sessionBytesUsed += result.bytes.size
        return result
    }

    /** Logs one warning with the number of rejected entries, if there were any. */
    fun logSkipSummary() {
        if (skippedCount > 0) AttachmentLimiter.log.w {
            "[ATTACH] degraded: $skippedCount entr(y/ies) left out before reading, $sessionBytesUsed B taken within the ${band.name} band"
        }
    }

    private fun reject(name: String, failure: PickFailure): PickedFile {
        // Every rejection is counted, including those found after reading, not just pre-read ones.
        skippedCount++
        AttachmentLimiter.log.w {
            "[ATTACH] $failure: $name (band ${band.name}, $remainingBytes B left of the selection)"
        }
        return PickedFile(name, ByteArray(0), failure)
    }

    /** Reads the whole file, or returns null as soon as more than [limit] bytes have been read. */
    private suspend fun readBytes(file: PlatformFile, limit: Long): ByteArray? = withContext(Dispatchers.IO) {
        file.source().buffered().use { source ->
            val buffer = Buffer()
            while (true) {
                // A negative count signals end of input.
                if (source.readAtMostTo(buffer, READ_CHUNK_BYTES) < 0L) break
                // Checked per chunk so cancelling the caller stops a long read between chunks.
                ensureActive()
                // Returns once the buffer exceeds the limit, so at most one chunk past the limit
                // is held in memory.
                if (buffer.size > limit) return@withContext null
            }
            buffer.readByteArray()
        }
    }

    private companion object {
        const val READ_CHUNK_BYTES = 256L * 1024

        // HEIC and HEIF count as images besides the known image extensions.
        fun isSupportedImage(name: String): Boolean {
            val ext = FileTypes.normalizeExtension(name)
            return ext in FileTypes.imageExtensions || ext == "heic" || ext == "heif"
        }
    }
}
