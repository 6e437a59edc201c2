/*
 * Replaces a file's whole content by writing a temporary file beside it, carrying over the
 * existing file's POSIX permissions, then atomically moving it into place.
 */
package com.bravitro.engine.client.storage

import java.nio.file.Files
import java.nio.file.Path
import java.nio.file.StandardCopyOption

/** Replacement write: temporary file, then atomic replace. */
fun writeString(path: Path, value: String) {
    writeBytes(path, value.toByteArray(Charsets.UTF_8))
}

fun writeBytes(path: Path, bytes: ByteArray) {
    val absolutePath = path.toAbsolutePath()
    Files.createDirectories(absolutePath.parent)
    // Creating the temporary file in the target's own directory keeps the move within one file
    // store, which ATOMIC_MOVE needs.
    val temporaryPath = Files.createTempFile(
        absolutePath.parent,
        ".bravitro-write-",
        ".tmp",
    )
    try {
        Files.write(temporaryPath, bytes)
        if (Files.exists(absolutePath)) {
            val store = Files.getFileStore(absolutePath)
            if (store.supportsFileAttributeView("posix")) {
                Files.setPosixFilePermissions(
                    temporaryPath,
                    Files.getPosixFilePermissions(absolutePath),
                )
            }
        }
        if (Thread.currentThread().isInterrupted) {
            throw InterruptedException("File write interrupted before replacement")
        }
        Files.move(
            temporaryPath,
            absolutePath,
            StandardCopyOption.ATOMIC_MOVE,
            StandardCopyOption.REPLACE_EXISTING,
        )
    } finally {
        // After a successful move this finds nothing to delete; after any failure it removes the
        // leftover temporary file.
        Files.deleteIfExists(temporaryPath)
    }
}
