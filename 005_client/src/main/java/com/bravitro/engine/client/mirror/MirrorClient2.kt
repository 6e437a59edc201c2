/*
 * Wraps blocking java.nio file operations as suspend functions that switch to Dispatchers.IO, with
 * the real work done in private extension functions below the class. Six of the eight suspend
 * methods also wrap their call in runInterruptible. The two path helpers stay synchronous and do
 * no I/O switching.
 */
package com.bravitro.engine.client.mirror

import java.io.IOException
import java.nio.file.FileVisitResult
import java.nio.file.Files
import java.nio.file.NoSuchFileException
import java.nio.file.Path
import java.nio.file.Paths
import java.nio.file.SimpleFileVisitor
import java.nio.file.attribute.BasicFileAttributes
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runInterruptible
import kotlinx.coroutines.withContext

/**
 * File-system operations for the mirror pipeline.
 *
 * All `suspend` methods are main-safe: blocking NIO calls run on
 * `Dispatchers.IO` internally. `joinPaths` and `relativePath` stay
 * synchronous.
 */
class MirrorClient2 {
	suspend fun readBytes(path: String): ByteArray = withContext(Dispatchers.IO) {
		// runInterruptible lets cancelling the coroutine interrupt the blocked thread, which
		// surfaces as a CancellationException to the caller.
		runInterruptible { readAllBytes(path) }
	}

	suspend fun readText(path: String): FileStat? = withContext(Dispatchers.IO, FileAttributesLoader(path))

	suspend fun writeBytes(path: String, value: ByteArray): Unit = withContext(Dispatchers.IO, ByteFileWriter(path, value))

	suspend fun listFiles(path: String): List<String> = withContext(Dispatchers.IO) {
		runInterruptible { listFilesIn(path) }
	}

	suspend fun exists(path: String): Boolean = withContext(Dispatchers.IO) {
		runInterruptible { fileExists(path) }
	}

	suspend fun isWritableDirectory(path: String): Boolean = withContext(Dispatchers.IO) {
		runInterruptible { isWritableDir(path) }
	}

	suspend fun delete(path: String): Unit = withContext(Dispatchers.IO) {
		// The Boolean from deleteIfExists is dropped, so a missing file is not an error, while a
		// non-empty directory still throws.
		runInterruptible { deleteIfExists(path) }
	}

	suspend fun makeExecutable(path: String): Unit = withContext(Dispatchers.IO) {
		runInterruptible { setExecutableOrThrow(path) }
	}

	fun joinPaths(base: String, child: String): String = resolvePath(base, child)

	fun relativePath(target: String, base: String): String = relativeTo(target, base)
}

private fun MirrorClient2.readAllBytes(path: String): ByteArray = Files.readAllBytes(Paths.get(path))

private fun MirrorClient2.fileExists(path: String): Boolean = Files.exists(Paths.get(path))

private fun MirrorClient2.isWritableDir(path: String): Boolean {
	val nioPath = Paths.get(path)
	// Both checks are needed: a writable regular file gives false, and a missing path fails
	// isDirectory first.
	return Files.isDirectory(nioPath) && Files.isWritable(nioPath)
}

private fun MirrorClient2.deleteIfExists(path: String): Boolean =
	Files.deleteIfExists(Paths.get(path))

private fun MirrorClient2.setExecutableOrThrow(path: String) {
	// File.setExecutable reports failure by returning false rather than throwing, so check turns
	// that into an IllegalStateException carrying the path.
	check(Paths.get(path).toFile().setExecutable(true)) { "setExecutable failed: $path" }
}

private fun MirrorClient2.listFilesIn(path: String): List<String> {
	val nioPath = Paths.get(path)
	// A missing root yields an empty list; if the root disappears after this check,
	// visitFileFailed below still throws.
	if (!Files.exists(nioPath)) return emptyList()
	val files = mutableListOf<String>()
	Files.walkFileTree(nioPath, object : SimpleFileVisitor<Path>() {
		override fun visitFile(file: Path, attrs: BasicFileAttributes): FileVisitResult {
			// isRegularFile follows links, and results are absolute, so a relative root like
			// "data" comes back resolved against the working directory.
			if (Files.isRegularFile(file)) files.add(file.toAbsolutePath().toString())
			return FileVisitResult.CONTINUE
		}

		// Entries that vanish during the walk are skipped; a missing root still fails.
		override fun visitFileFailed(file: Path, exc: IOException): FileVisitResult {
			if (exc is NoSuchFileException && file != nioPath) return FileVisitResult.CONTINUE
			throw exc
		}
	})
	return files
}
