/*
 * Reads a file's size and modification time as a suspendable function object, using
 * runInterruptible so cancellation interrupts the blocking attribute read.
 */
package com.bravitro.engine.client.mirror

import java.nio.file.Files
import java.nio.file.NoSuchFileException
import java.nio.file.Paths
import java.nio.file.attribute.BasicFileAttributes
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.runInterruptible

internal class FileAttributesLoader(private val path: String) : suspend (CoroutineScope) -> FileStat? {
    override suspend fun invoke(scope: CoroutineScope): FileStat? = runInterruptible {
        readFileAttributes(path)
    }

    // Size and modification time in seconds, or null when the file does not exist.
    private fun readFileAttributes(path: String): FileStat? {
        val attributes = try {
            Files.readAttributes(Paths.get(path), BasicFileAttributes::class.java)
        } catch (_: NoSuchFileException) {
            // Only a missing file gives null; other I/O errors propagate to the caller.
            return null
        }
        // Milliseconds are truncated to whole seconds, so 12999 ms becomes 12.
        return FileStat(attributes.size(), attributes.lastModifiedTime().toMillis() / 1000)
    }
}
