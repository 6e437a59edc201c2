package com.bravitro.engine.client.screens.state

import com.bravitro.engine.client.storage.writeString
import com.bravitro.engine.client.storage.DesktopPaths
import java.nio.file.Files
import java.nio.file.LinkOption
import java.nio.file.Path
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

object StateFileStore {

    // Keys must be 64 lowercase hex characters, so they cannot escape the snapshot directory.
    private fun resolvePath(key: String): Path {
        require(key.matches(Regex("[0-9a-f]{64}")))
        val dir = DesktopPaths.protectedSnapshotsDir
        return dir.resolve("$key.bin")
    }

    fun read(key: String): String? {
        val path = resolvePath(key)
        if (!Files.exists(path, LinkOption.NOFOLLOW_LINKS)) return null
        // A missing file reads as null, but a symlink, directory or oversized file throws
        // IllegalStateException instead of being followed or read.
        check(Files.isRegularFile(path, LinkOption.NOFOLLOW_LINKS) && Files.size(path) <= StateLimits.MAX_FILE_BYTES)
        return Files.readString(path)
    }

    suspend fun readAsync(key: String): String? = withContext(Dispatchers.IO) { read(key) }

    suspend fun writeAsync(key: String, content: String): Unit = withContext(Dispatchers.IO) {
        // This counts UTF-8 encoded bytes, matching the size check applied when the file is read.
        check(content.toByteArray(Charsets.UTF_8).size <= StateLimits.MAX_FILE_BYTES)
        // The key is validated before anything is written, so a bad key throws
        // IllegalArgumentException with no file touched.
        writeString(resolvePath(key), content)
    }

    suspend fun deleteAsync(key: String): Unit = withContext(Dispatchers.IO) {
        // Deleting an absent key is a no-op.
        Files.deleteIfExists(resolvePath(key))
    }
}
