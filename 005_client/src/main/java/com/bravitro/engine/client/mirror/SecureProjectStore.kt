package com.bravitro.engine.client.mirror

import java.nio.ByteBuffer
import java.nio.channels.FileChannel
import java.nio.file.Files
import java.nio.file.LinkOption.NOFOLLOW_LINKS
import java.nio.file.Path
import java.nio.file.Paths
import java.nio.file.StandardCopyOption
import java.nio.file.StandardOpenOption
import java.nio.file.attribute.BasicFileAttributes

/**
 * Project file access inside one root folder where [MacProjectFileAccess] is not used. Paths are
 * relative to the root; only the root is resolved through symlinks, and a symlink below it is never
 * followed, so nothing outside the root is read or written. A missing file or parent folder reads
 * as null.
 */
internal class SecureProjectStore(private val rootPath: String) {

    fun readFile(path: String): ByteArray? = regularFile(path)?.let { Files.readAllBytes(it) }

    fun stat(path: String): FileStat? = regularFile(path)?.let {
        val attributes = Files.readAttributes(it, BasicFileAttributes::class.java, NOFOLLOW_LINKS)
        FileStat(attributes.size(), attributes.lastModifiedTime().toMillis() / 1000)
    }

    fun digest(path: String): HashedFile? = regularFile(path)?.let { file ->
        Files.newInputStream(file, NOFOLLOW_LINKS).use { input -> readAll { input.read(it) } }
    }

    /** Up to [length] bytes from [offset]; fewer when the file ends first. */
    fun readRange(path: String, offset: Long, length: Int): ByteArray? {
        require(offset >= 0L && length >= 0) { "Invalid project file range" }
        val file = regularFile(path) ?: return null
        return FileChannel.open(file, StandardOpenOption.READ, NOFOLLOW_LINKS).use { channel ->
            val buffer = ByteBuffer.allocate(length)
            while (buffer.hasRemaining() && channel.read(buffer, offset + buffer.position()) > 0) Unit
            buffer.array().copyOf(buffer.position())
        }
    }

    /** Writes a temporary file beside the target and renames it over the target. */
    fun writeFile(path: String, bytes: ByteArray, executable: Boolean) {
        val target = resolve(path, createMissing = true)!!
        check(!Files.isSymbolicLink(target) && !Files.isDirectory(target, NOFOLLOW_LINKS)) { "Unsafe project file: $path" }
        val temp = Files.createTempFile(target.parent, ".bravitro-write-", ".tmp")
        try {
            Files.write(temp, bytes)
            if (executable) check(temp.toFile().setExecutable(true)) { "Project file could not be committed" }
            Files.move(temp, target, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE)
        } finally {
            Files.deleteIfExists(temp)
        }
    }

    fun deleteFile(path: String) {
        regularFile(path)?.let { Files.delete(it) }
    }

    private fun regularFile(path: String): Path? =
        resolve(path, createMissing = false)?.takeIf { Files.isRegularFile(it, NOFOLLOW_LINKS) }

    private fun resolve(path: String, createMissing: Boolean): Path? {
        val parts = normalizePath(path).split('/')
        var dir = Paths.get(rootPath).toRealPath()
        for (part in parts.dropLast(1)) {
            dir = dir.resolve(part)
            if (!Files.exists(dir, NOFOLLOW_LINKS)) {
                if (!createMissing) return null
                Files.createDirectory(dir)
            }
            check(Files.isDirectory(dir, NOFOLLOW_LINKS)) { "Unsafe or inaccessible project directory: $part" }
        }
        return dir.resolve(parts.last())
    }
}
