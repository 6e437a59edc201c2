package com.bravitro.engine.client.storage

import java.io.File
import kotlin.io.path.writeText

object StorageFiles {
    // One stamp for the whole class loader, computed on first use: code location plus its last-modified time. Cheap, and
    // it changes whenever the classes change on disk.
    val buildStamp: String by lazy {
        val source = runCatching { File(StorageFiles::class.java.protectionDomain.codeSource.location.toURI()) }.getOrNull()
        "${source?.name}@${source?.lastModified()}"
    }

    private fun resolveFile(fileName: String): File = DesktopPaths.getNavStateFile(fileName)

    /**
     * A missing path or a directory reads as null rather than throwing.
     */
    fun readText(fileName: String): String? = resolveFile(fileName)
        .takeIf { it.isFile }
        ?.readText()

    fun writeText(fileName: String, content: String) {
        // Overwrites any existing file in full; the file is created if absent.
        resolveFile(fileName).toPath().writeText(content)
    }

    fun removeText(fileName: String) {
        val file = resolveFile(fileName)
        // Passes when the file is already gone; fails only when a present file cannot be deleted.
        check(!file.exists() || file.delete()) { "Could not remove navigation state for $fileName" }
    }
}
