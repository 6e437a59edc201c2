/*
 * Maps each key to a folder on disk and reads, writes and deletes files relative to it. The folder
 * is either the one already bound in the store or a child of the owner's account folder under the
 * projects root. Suspending methods move to the IO dispatcher and run the blocking calls in
 * runInterruptible, so cancelling the coroutine interrupts the thread. Writes bind the folder to
 * the key only when no binding exists yet. Relative paths are canonicalized and refused when they
 * leave the folder.
 */
package com.bravitro.engine.client.storage

import com.bravitro.engine.client.mirror.normalizePath
import com.bravitro.engine.client.strings.DefaultStrings
import com.bravitro.engine.client.strings.UiText
import java.io.File
import java.nio.file.Files
import java.nio.file.LinkOption
import java.nio.file.NoSuchFileException
import java.nio.file.attribute.BasicFileAttributes
import java.util.Comparator
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runInterruptible
import kotlinx.coroutines.withContext

// Reads, writes and deletes files inside per-key project folders.
class ProjectStorage(scope: CoroutineScope, private val store: ProjectFolderBinding) {

    /** The folder bound to [key]; null when none is. */
    suspend fun projectPath(key: String): String? = store.resolveFolder(key)

    suspend fun createDirectory(key: String): String = withContext(Dispatchers.IO) {
        runInterruptible {
            // ignoreStored = true always builds the account-based folder, even when the key is
            // already bound to a different one.
            resolveFile(key, ignoreStored = true).let { file ->
                Files.createDirectories(file.toPath())
                file.absolutePath.also { store.bindIfUnset(key, it) }
            }
        }
    }

    suspend fun saveFile(
        key: String,
        relativePath: String,
        content: String,
        ignoreStored: Boolean = false
    ) {
        withContext(Dispatchers.IO) {
            runInterruptible {
                val folder = resolveFile(key, ignoreStored)
                val target = resolveChild(folder, relativePath)
                writeString(target.toPath(), content)
                // Binding comes after the write, so a failed write leaves the key unbound.
                store.bindIfUnset(key, folder.absolutePath)
            }
        }
    }

    suspend fun readText(key: String, relativePath: String): String? = withContext(Dispatchers.IO) {
        runInterruptible {
            resolveChild(resolveFile(key, ignoreStored = false), relativePath).toPath().let { p ->
                val bytes = try {
                    Files.readAllBytes(p)
                } catch (e: NoSuchFileException) {
                    null
                }
                bytes?.let(::decodeText)
            }
        }
    }

    suspend fun readEntry(key: String, relativePath: String): StoredTextFile? = withContext(Dispatchers.IO) {
        runInterruptible {
            val file = resolveChild(resolveFile(key, ignoreStored = false), relativePath).toPath()
            val attributes = try {
                Files.readAttributes(file, BasicFileAttributes::class.java)
            } catch (e: NoSuchFileException) {
                null
            } ?: return@runInterruptible null
            StoredTextFile(decodeText(Files.readAllBytes(file)), attributes.lastModifiedTime().toMillis())
        }
    }

    /** Deletes the account folder of [owner] with all its projects, as a deleted account's cleanup does. */
    suspend fun deleteRecursively(owner: String) {
        withContext(Dispatchers.IO) {
            runInterruptible { deleteTree(owner) }
        }
    }

    /**
     * Not suspending: this resolves on the caller's thread without switching to the IO dispatcher.
     */
    fun resolveAbsolutePath(key: String, ignoreStored: Boolean = false): String =
        resolveFile(key, ignoreStored).absolutePath

    fun normalizePath(rawPath: String): String? {
        val projectPath = getProjectDir().canonicalFile
        val requested = File(rawPath).canonicalFile
        // Paths outside the canonical projects root come back unchanged. Paths inside it come back
        // in canonical form.
        if (requested != projectPath && !requested.startsWith(projectPath)) return rawPath
        return requested.path
    }

    private fun deleteTree(owner: String) {
        val root = resolveProjectFile(owner).toPath()
        // With NOFOLLOW_LINKS, a root that is a symlink counts as existing even if its target is
        // gone. A missing root is a no-op.
        if (!Files.exists(root, LinkOption.NOFOLLOW_LINKS)) return
        Files.walk(root).use { paths ->
            paths.sorted(Comparator.reverseOrder()).forEach { Files.delete(it) }
        }
    }

    private fun resolveFile(key: String, ignoreStored: Boolean = false): File {
        val stored = store.resolveFolder(key)
        // A blank stored value is treated like no binding.
        if (!ignoreStored && !stored.isNullOrBlank()) return File(stored)
        return File(resolveProjectFile(store.requireOwner()), ProjectFolderBinding.childFolderName(key))
    }

    private fun resolveProjectFile(owner: String): File {
        val projectsRoot = getProjectDir().canonicalFile
        val child = File(projectsRoot, ProjectFolderBinding.accountPath(owner))
        // If the account path holds .. segments or passes through a symlink, its canonical form
        // differs from the plain one and resolution fails.
        if (child.canonicalFile != child) throw IllegalStateException(DefaultStrings.get(UiText.PROJECT_FOLDER_NOT_READY))
        return child
    }

    private fun resolveChild(file: File, relativePath: String): File {
        val child = File(file, normalizePath(relativePath)).canonicalFile
        val root = file.canonicalFile
        // For folder /p/f, a child that canonicalizes to /p/b fails this check and throws
        // IllegalArgumentException.
        require(child == root || child.toPath().startsWith(root.toPath())) { "path escapes project dir: $relativePath" }
        return child
    }
}
