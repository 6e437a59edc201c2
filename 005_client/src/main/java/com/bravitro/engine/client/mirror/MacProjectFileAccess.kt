package com.bravitro.engine.client.mirror

import com.sun.jna.Library
import com.sun.jna.Memory
import com.sun.jna.Native
import com.sun.jna.Pointer
import java.io.ByteArrayOutputStream
import java.nio.file.Paths
import java.util.UUID

internal class MacProjectFileAccess(
    private val rootPath: String,
) {

    fun getStat(path: String): FileStat? = withParentDirectory(path, createMissing = false) { dirFd, name ->
        statRegularFile(dirFd, name)?.stat
    }

    fun readFileSnapshot(path: String): HashedFile? = withParentDirectory(path, createMissing = false) { dirFd, name ->
        withOpenedFile(dirFd, name) { fd -> readAllChunks(fd) }
    }

    fun readFileRange(path: String, offset: Long, length: Int): ByteArray? {
        return withParentDirectory(path, createMissing = false) { dirFd, name ->
            require(offset >= 0L && length >= 0) { "Invalid project file range" }
            withOpenedFile(dirFd, name) { fd -> preadFully(fd, offset, length) }
        }
    }

    fun readFileBytes(path: String): ByteArray? = withParentDirectory(path, createMissing = false) { dirFd, fileName ->
        getFilePermissions(dirFd, fileName) ?: return@withParentDirectory null
        val fd = libC.openat(dirFd, fileName, O_RDONLY or O_NONBLOCK or O_NOFOLLOW or O_CLOEXEC, 0)
        check(fd >= 0) { "Cannot read project file: $fileName" }
        try {
            // The descriptor is checked again after opening, so a name replaced by a non-regular
            // file after the first stat throws here and nothing is read.
            getFilePermissions(fd)
            val output = ByteArrayOutputStream()
            val chunk = ByteArray(8192)
            while (true) {
                throwIfInterrupted()
                val read = libC.read(fd, chunk, chunk.size.toLong()).toInt()
                if (read < 0 && Native.getLastError() == EINTR) continue
                check(read >= 0) { "Project file read failed" }
                if (read == 0) break
                output.write(chunk, 0, read)
            }
            output.toByteArray()
        } finally {
            libC.close(fd)
        }
    }

    fun writeFile(path: String, bytes: ByteArray, executable: Boolean) {
        // Write to a temporary file, then rename it over the target.
        withParentDirectory(path, createMissing = true) { dirFd, fileName ->
            val originalPermissions = getFilePermissions(dirFd, fileName) ?: DEFAULT_FILE_MODE
            // A random name opened with O_EXCL never reuses or clobbers an existing file. It sits
            // in the target's own directory, so renameat stays on one filesystem.
            val tempName = ".quillworks-write-${UUID.randomUUID()}.tmp"
            val tempFd = libC.openat(
                dirFd,
                tempName,
                O_WRONLY or O_CREAT or O_EXCL or O_NOFOLLOW or O_CLOEXEC,
                TEMP_FILE_MODE,
            )
            check(tempFd >= 0) { "Cannot prepare project file" }
            try {
                try {
                    // JNA cannot allocate Memory of size 0, so an empty payload gets 1 byte. The
                    // loop then writes nothing and the file ends up empty.
                    Memory(maxOf(1, bytes.size).toLong()).use { buffer ->
                        buffer.write(0L, bytes, 0, bytes.size)
                        var written = 0L
                        while (written < bytes.size) {
                            throwIfInterrupted()
                            // share(written) continues from the first unwritten byte, so partial
                            // writes resume where they stopped.
                            val count = libC.write(tempFd, buffer.share(written), bytes.size - written)
                            if (count < 0L && Native.getLastError() == EINTR) continue
                            // A zero count would loop forever, so anything other than progress
                            // throws.
                            check(count > 0L) { "Project file write failed" }
                            written += count
                        }
                    }
                    // Permissions come from the existing target, or 0644 if there is none. The
                    // owner execute bit is only ever added, never cleared. fsync makes the data
                    // durable before the rename publishes it.
                    check(libC.fchmod(tempFd, originalPermissions or if (executable) EXECUTE_MODE else 0) == 0 && libC.fsync(tempFd) == 0) {
                        "Project file could not be committed"
                    }
                } finally {
                    libC.close(tempFd)
                }
                throwIfInterrupted()
                // The target must be absent or a regular file right before the rename, so a
                // directory or symlink put at that name is never replaced.
                getFilePermissions(dirFd, fileName)
                check(libC.renameat(dirFd, tempName, dirFd, fileName) == 0) {
                    "Project file replacement failed"
                }
            } finally {
                // This runs even after a successful rename. The temp name is gone by then, and the
                // failed unlink is ignored. On failure it removes the leftover temp file.
                libC.unlinkat(dirFd, tempName, 0)
            }
        }
    }

    fun deleteFile(path: String) {
        withParentDirectory(path, createMissing = false) { dirFd, fileName ->
            if (getFilePermissions(dirFd, fileName) != null) {
                check(libC.unlinkat(dirFd, fileName, 0) == 0) { "Project file deletion failed" }
            }
        }
    }

    private fun <T> withParentDirectory(
        path: String,
        createMissing: Boolean,
        block: (dirFd: Int, fileName: String) -> T?,
    ): T? {
        val parts = normalizePath(path).split('/')
        val openedDirectories = ArrayList<Int>()
        try {
            // Only the root is resolved through symlinks. Every component below it is opened with
            // O_NOFOLLOW relative to its parent descriptor, so a symlinked directory anywhere in
            // the path fails instead of leading outside the root.
            val rootRealPath = Paths.get(rootPath).toRealPath().toString()
            var parent = libC.open(rootRealPath, O_RDONLY or O_DIRECTORY or O_NOFOLLOW or O_CLOEXEC)
            check(parent >= 0) { "Cannot open project folder" }
            openedDirectories.add(parent)
            for (part in parts.dropLast(1)) {
                throwIfInterrupted()
                var next = libC.openat(parent, part, O_RDONLY or O_DIRECTORY or O_NOFOLLOW or O_CLOEXEC, 0)
                if (next < 0 && Native.getLastError() == ENOENT) {
                    // Read-only callers get null for a missing parent directory, the same as for a
                    // missing file.
                    if (!createMissing) return null
                    val createResult = libC.mkdirat(parent, part, DEFAULT_DIRECTORY_MODE)
                    // EEXIST means the directory was made concurrently, and the openat below still
                    // has to succeed.
                    check(createResult == 0 || Native.getLastError() == EEXIST) { "Cannot create project directory" }
                    next = libC.openat(parent, part, O_RDONLY or O_DIRECTORY or O_NOFOLLOW or O_CLOEXEC, 0)
                }
                check(next >= 0) { "Unsafe or inaccessible project directory: $part" }
                openedDirectories.add(next)
                parent = next
            }
            return block(parent, parts.last())
        } finally {
            // Descriptors are closed innermost first. This also happens when a check throws
            // partway down the path.
            for (fd in openedDirectories.asReversed()) libC.close(fd)
        }
    }

    private fun statRegularFile(dirFd: Int, fileName: String? = null): RegularFile? {
        Memory(144L).use { buffer ->
            val result = if (fileName == null) {
                libC.fstat64(dirFd, buffer)
            } else {
                libC.fstatat64(dirFd, fileName, buffer, AT_SYMLINK_NOFOLLOW)
            }
            // Only a missing named entry means "absent". Any other failure, or a failure on an
            // open descriptor, throws.
            if (result != 0 && fileName != null && Native.getLastError() == ENOENT) return null
            check(result == 0) { "Cannot inspect project file" }
            // macOS struct stat64: st_mode at 4, st_mtimespec at 48, st_size at 96
            val mode = buffer.getShort(4L).toInt() and 0xffff
            check(mode and S_IFMT == S_IFREG) { "Project path is not a regular file: $fileName" }
            return RegularFile(mode and MODE_MASK, FileStat(buffer.getLong(96L), buffer.getLong(48L)))
        }
    }

    private fun getFilePermissions(dirFd: Int, fileName: String? = null): Int? = statRegularFile(dirFd, fileName)?.permissions

    private fun <T> withOpenedFile(dirFd: Int, fileName: String, block: (Int) -> T?): T? {
        getFilePermissions(dirFd, fileName) ?: return null
        // O_NONBLOCK stops the open from blocking if the entry turns into a FIFO after the stat.
        val fd = libC.openat(dirFd, fileName, O_RDONLY or O_NONBLOCK or O_NOFOLLOW or O_CLOEXEC, 0)
        check(fd >= 0) { "Cannot read project file: $fileName" }
        try {
            // The descriptor is checked again after opening. If the name was swapped for a
            // non-regular file between the stat and the open, this throws before any read.
            getFilePermissions(fd)
            return block(fd)
        } finally {
            libC.close(fd)
        }
    }

    private fun readAllChunks(fd: Int): HashedFile {
        val digest = Sha256Hasher()
        val buffer = ByteArray(64 * 1024)
        var byteCount = 0L
        val hash = try {
            while (true) {
                throwIfInterrupted()
                val read = libC.read(fd, buffer, buffer.size.toLong()).toInt()
                if (read < 0 && Native.getLastError() == EINTR) continue
                check(read >= 0) { "Project file read failed" }
                if (read == 0) break
                digest.update(buffer, read)
                byteCount += read
            }
            digest.hexDigest()
        } catch (e: Throwable) {
            // The digest is finished even on failure, presumably to release its state. Its value
            // is thrown away and the original exception is rethrown.
            digest.hexDigest()
            throw e
        }
        return HashedFile(hash, byteCount)
    }

    private fun preadFully(fd: Int, offset: Long, length: Int): ByteArray {
        val result = ByteArray(length)
        // A zero length gives empty arrays and skips the loop.
        val buffer = ByteArray(minOf(64 * 1024, length))
        var total = 0
        while (total < length) {
            throwIfInterrupted()
            val requested = minOf(buffer.size, length - total)
            val read = libC.pread(fd, buffer, requested.toLong(), offset + total).toInt()
            if (read < 0 && Native.getLastError() == EINTR) continue
            check(read >= 0) { "Project file read failed" }
            // If end-of-file comes early, the result is shorter than asked for. For example, a
            // 100-byte file read at offset 90 with length 50 returns 10 bytes.
            if (read == 0) break
            buffer.copyInto(result, total, endIndex = read)
            total += read
        }
        return result.copyOf(total)
    }

    /**
     * Cancellation is cooperative. It is checked between syscalls, and the interrupt flag is not
     * cleared.
     */
    private fun throwIfInterrupted() {
        if (Thread.currentThread().isInterrupted) throw InterruptedException("Project file operation cancelled")
    }

    private data class RegularFile(
        val permissions: Int,
        val stat: FileStat,
    )

    private interface LibC : Library {
        fun open(path: String, flags: Int): Int
        fun openat(dirFd: Int, path: String, flags: Int, mode: Int): Int
        fun mkdirat(dirFd: Int, path: String, mode: Int): Int
        fun fstat64(fd: Int, buffer: Pointer): Int
        fun fstatat64(dirFd: Int, path: String, buffer: Pointer, flags: Int): Int
        fun read(fd: Int, buffer: ByteArray, count: Long): Long
        fun pread(fd: Int, buffer: ByteArray, count: Long, offset: Long): Long
        fun write(fd: Int, buffer: Pointer, count: Long): Long
        fun fchmod(fd: Int, mode: Int): Int
        fun fsync(fd: Int): Int
        fun renameat(oldDirFd: Int, oldPath: String, newDirFd: Int, newPath: String): Int
        fun unlinkat(dirFd: Int, path: String, flags: Int): Int
        fun close(fd: Int): Int
    }

    private companion object {
        /**
         * The C library is loaded through macOS's System library, and only on first use.
         */
        val libC by lazy { Native.load("System", LibC::class.java) }
        const val O_RDONLY = 0x0000
        const val O_WRONLY = 0x0001
        const val O_CREAT = 0x0200
        const val O_EXCL = 0x0800
        const val O_NONBLOCK = 0x0004
        const val O_DIRECTORY = 0x100000
        const val O_NOFOLLOW = 0x00000100
        const val O_CLOEXEC = 0x1000000
        const val AT_SYMLINK_NOFOLLOW = 0x0020
        const val S_IFMT = 0xf000
        const val S_IFREG = 0x8000
        const val MODE_MASK = 0x1ff
        /**
         * These are octal modes: 0644 files, 0600 temp files, 0755 directories, and 0100 owner
         * execute.
         */
        const val DEFAULT_FILE_MODE = 420
        const val TEMP_FILE_MODE = 384
        const val DEFAULT_DIRECTORY_MODE = 493
        const val EXECUTE_MODE = 64
        const val EINTR = 4
        const val ENOENT = 2
        const val EEXIST = 17
    }
}
