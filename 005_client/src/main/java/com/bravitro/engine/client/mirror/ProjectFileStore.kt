/*
 * Sends project file reads, metadata, hashes, range reads, writes and deletes to one of two
 * backends chosen once at construction: a macOS-specific access when JNA reports a Mac, otherwise
 * SecureProjectStore. Each public suspend method runs its blocking counterpart on Dispatchers.IO
 * under runInterruptible, so cancellation interrupts the thread.
 */
package com.bravitro.engine.client.mirror

import com.sun.jna.Platform
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runInterruptible

class ProjectFileStore(root: String) {
    /**
     * Null off macOS, and every ...Now method tests it to pick the backend.
     */
    private val macAccess = if (Platform.isMac()) MacProjectFileAccess(root) else null
    /**
     * Built on every platform, but only reached when macAccess is null.
     */
    private val fallbackAccess = SecureProjectStore(root)

    suspend fun readBytes(path: String): ByteArray? =
        runInterruptible(Dispatchers.IO) { readBytesNow(path) }

    suspend fun readMetadata(path: String): FileStat? =
        runInterruptible(Dispatchers.IO) { readMetadataNow(path) }

    suspend fun readSummary(path: String): HashedFile? =
        runInterruptible(Dispatchers.IO) { readSummaryNow(path) }

    suspend fun readChunk(path: String, offset: Long, length: Int): ByteArray? =
        runInterruptible(Dispatchers.IO) { readChunkNow(path, offset, length) }

    /**
     * The atomic flag is passed unchanged to whichever backend is active.
     */
    suspend fun write(path: String, bytes: ByteArray, atomic: Boolean = false) {
        runInterruptible(Dispatchers.IO) { writeNow(path, bytes, atomic) }
    }

    suspend fun delete(path: String) {
        runInterruptible(Dispatchers.IO) { deleteNow(path) }
    }

    private fun readBytesNow(path: String): ByteArray? {
        macAccess?.readFileBytes(path)?.let { return it }
        // On a Mac, a null from the Mac backend is returned as is, without trying the fallback.
        return if (macAccess == null) fallbackAccess.readFile(path) else null
    }

    private fun readMetadataNow(path: String): FileStat? {
        return if (macAccess != null) macAccess.getStat(path) else fallbackAccess.stat(path)
    }

    private fun readSummaryNow(path: String): HashedFile? {
        return if (macAccess != null) macAccess.readFileSnapshot(path) else fallbackAccess.digest(path)
    }

    private fun readChunkNow(path: String, offset: Long, length: Int): ByteArray? {
        return if (macAccess != null) macAccess.readFileRange(path, offset, length)
        else fallbackAccess.readRange(path, offset, length)
    }

    private fun writeNow(path: String, bytes: ByteArray, atomic: Boolean) {
        if (macAccess != null) macAccess.writeFile(path, bytes, atomic)
        else fallbackAccess.writeFile(path, bytes, atomic)
    }

    private fun deleteNow(path: String) {
        if (macAccess != null) macAccess.deleteFile(path)
        else fallbackAccess.deleteFile(path)
    }
}
