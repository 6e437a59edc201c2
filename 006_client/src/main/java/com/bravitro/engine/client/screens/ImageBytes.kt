package com.bravitro.engine.client.screens

import com.bravitro.engine.client.platform.io
import io.github.vinceglb.filekit.FileKit
import io.github.vinceglb.filekit.ImageFormat
import io.github.vinceglb.filekit.PlatformFile
import io.github.vinceglb.filekit.compressImage
import io.github.vinceglb.filekit.source
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.withContext
import kotlinx.io.Buffer
import kotlinx.io.buffered
import kotlinx.io.readByteArray

/**
 * Compresses [bytes] to JPEG at [quality], resized to fit within [maxDimension].
 */
internal suspend fun compressJpeg(bytes: ByteArray, quality: Int, maxDimension: Int): ByteArray =
    FileKit.compressImage(bytes, ImageFormat.JPEG, quality, maxDimension, maxDimension)

/**
 * Reads a picked file's bytes in [chunkSize] steps on [io], aborting as
 * soon as the accumulated size exceeds [maxBytes]. The read can be cancelled between
 * chunks.
 *
 * @return the file's bytes, or null if they exceed [maxBytes].
 */
internal suspend fun readByteRange(
    file: PlatformFile,
    maxBytes: Long,
    chunkSize: Long,
): ByteArray? = withContext(io) {
    file.source().buffered().use { source ->
        val buffer = Buffer()
        do {
            val read = source.readAtMostTo(buffer, chunkSize)
            // A negative count means end of input. Only then is the whole file returned.
            if (read < 0L) return@withContext buffer.readByteArray()
            ensureActive()
        } while (buffer.size <= maxBytes)
        // The buffer can hold up to maxBytes plus one chunk before this point.
        null
    }
}
